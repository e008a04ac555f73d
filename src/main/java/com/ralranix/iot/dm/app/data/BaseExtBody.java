/*
 * Empty abstract base that ExtCustomBody, ExtImportBody and ExtManufactureBody extend.
 */
package com.ralranix.iot.dm.app.data;

public abstract class BaseExtBody {
}
