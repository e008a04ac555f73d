/*
 * Declares one method through which each alarm item reports its int type.
 */
package com.ralranix.iot.dm.app.data;

public interface IAlarmItem {
    int getItemType();
}
