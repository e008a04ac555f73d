/*
 * Receives lists of DataPointBean to display as points, as the latest values or as history.
 */
package ui.chart.option.callback;

import com.ralranix.iot.dm.app.data.net.response.DataPointBean;

import java.util.List;

public interface DataPointView {
    void showPoints(List<DataPointBean> points);

    void showLatest(List<DataPointBean> points);

    void showHistory(List<DataPointBean> points);
}
