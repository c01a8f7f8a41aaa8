/*
 * Runs a search with the trimmed text of an EditText on a MainActivity, in one of two ways chosen
 * by kindFirst. Case 0 builds a new StoreBrowseFilter carrying only the current sort and the
 * query, and applies it with a fixed title string. Any other kind copies the current filter with
 * the new query, resets page to 1 and redraws the catalog.
 */
package unnamed;

import android.widget.EditText;

import com.cyvevel.store.MainActivity;

public final class SearchAction implements Action {
    public final int kindFirst;
    public final MainActivity activity;
    public final EditText input;

    public SearchAction(MainActivity activity, EditText input, int kindFirst) {
        this.kindFirst = kindFirst;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final Object get() {
        Unit unit = Unit.INSTANCE;
        switch (this.kindFirst) {
            case 0:
                MainActivity mainActivity = this.activity;
                EditText editText = this.input;
                String sort = mainActivity.filter.sort;
                CharSequence text = editText.getText().toString();
                mainActivity.applyFilter(new StoreBrowseFilter(0L, 0L, sort, StringUtil.trim(text).toString(), null, 19), "搜索结果");
                return unit;
            default:
                MainActivity mainActivity2 = this.activity;
                EditText editText2 = this.input;
                CharSequence text2 = editText2.getText().toString();
                mainActivity2.filter = StoreBrowseFilter.copy(mainActivity2.filter, null, StringUtil.trim(text2).toString(), 23);
                // Page resets to 1 so the new query's results are not shown starting from a page
                // of the previous results.
                mainActivity2.page = 1;
                mainActivity2.showCatalog();
                return unit;
        }
    }
}
