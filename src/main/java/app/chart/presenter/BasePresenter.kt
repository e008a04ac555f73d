package app.chart.presenter

/**
 * A chart presenter's selection: min is the date range (0 the last two days, 1 the last 30 days,
 * 2 the last year) and max the data shown (the chart tab). Changing either shows that selection.
 */
abstract class BasePresenter : SelectionRange() {

    /**
     * mode and selectedMin both return min, so changing the date range changes both.
     */
    fun mode(): Int = min

    fun selectedMin(): Int = min

    fun selectedMax(): Int = max

    /** Shows the current selection again, once loaded data has been stored. */
    fun refresh() = onRangeChanged()

    fun onDateOptionSelected(position: Int) {
        setMin(position)
    }

    fun onTabSelected(position: Int) {
        setMax(position)
    }
}
