/*
 * Callback interface reporting a changed item position or a changed title.
 */
package app.views.module;

public interface ModuleListener {
    void onItemChanged(int position);

    void onTitleChanged(String title);
}
