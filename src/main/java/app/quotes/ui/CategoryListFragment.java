/*
 * Shows a category list passed in through the fragment's arguments as a two-column grid, sorted by
 * name ignoring case. When the list has no entries, an empty panel takes the place of the grid.
 * Taps go from RecyclerTouchListener to helper.handleItemClick. The ItemClickListener given to
 * ApiHelper turns an adapter position into a category by its id and opens QuotesByCategory or
 * VideosByCategory, depending on the type argument. The search action added in onCreateOptionsMenu
 * filters the adapter as the query changes. The adapter, categories and type fields are set in
 * onCreateView and read later by these callbacks.
 */
package app.quotes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.item.Category;
import app.diary.listener.ItemClickListener;
import app.pager.CategoryAdapter;

import com.zalmetor.utils.ApiHelper;
import com.zalmetor.utils.RecyclerTouchListener;
import com.zalmetor.videos.QuotesByCategory;
import com.zalmetor.videos.R;
import com.zalmetor.videos.VideosByCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryListFragment extends Fragment {
    private CategoryAdapter adapter;
    /**
     * Taken from the "array" argument; sortAndShow sorts it in place after the adapter has already
     * been constructed with it.
     */
    private ArrayList<Category> categories;
    private ApiHelper helper;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;
    private TextView emptyText;
    private RecyclerView recyclerView;
    /**
     * Null until onCreateOptionsMenu assigns it, and queryListener dereferences it on every text
     * change.
     */
    private SearchView searchView;
    /**
     * onQueryTextChange filters the adapter and refreshes it unless searchView.isIconified() is true; onQueryTextSubmit does nothing and
     * returns false.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (!searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.refresh();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String str) {
            return false;
        }
    };
    /**
     * Comes from the "someInt" argument. A value of 1 opens VideosByCategory on tap. Any other
     * value opens QuotesByCategory and is also sent as the "pos" extra.
     */
    private int type;

    /**
     * onCreateView reads "someInt" and "array" back from these arguments, so the keys must stay in step.
     */
    public static CategoryListFragment newInstance(int type, ArrayList<Category> array) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", type);
        args.putSerializable("array", array);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sorts with compareToIgnoreCase, so "apple", "Banana", "cherry" keep that order instead of
     * "Banana" coming first. It then attaches the adapter and updates the empty panel.
     */
    private void sortAndShow() {
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category o1, Category o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // An empty list hides both the grid and the retry button and shows the no-categories
        // message; otherwise only the grid is visible.
        if (categories.size() == 0) {
            retryButton.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.err_no_cat_found));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat_by_type, container, false);
        // A missing key gives 0, which later takes the QuotesByCategory path.
        this.type = getArguments().getInt("someInt", 0);
        this.categories = (ArrayList) getArguments().getSerializable("array");
        // The position received is turned into an id through adapter.getCategoryId and then looked
        // up in categories. The extras are read from categories at the index indexOfCategory
        // returns, not at the raw position.
        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int i, String str) {
                Intent intent;

                if (type != 1) {
                    intent = new Intent(getActivity(), QuotesByCategory.class);
                    // Category ids are strings; a non-numeric id makes Integer.parseInt throw
                    // NumberFormatException.
                    int intId = Integer.parseInt(adapter.getCategoryId(i));
                    // When no category has this id, indexOfCategory gives 0 and the first
                    // category's id and name are sent.
                    int position = indexOfCategory(intId);
                    intent.putExtra("cid", categories.get(position).getId());
                    intent.putExtra("cname", categories.get(position).getName());
                    intent.putExtra("pos", type);
                } else {
                    intent = new Intent(getActivity(), VideosByCategory.class);
                    int intId = Integer.parseInt(adapter.getCategoryId(i));
                    int position = indexOfCategory(intId);
                    intent.putExtra("cid", categories.get(position).getId());
                    intent.putExtra("cname", categories.get(position).getName());
                }
                startActivity(intent);
            }
        });
        recyclerView = view.findViewById(R.id.rv_category);
        adapter = new CategoryAdapter(getActivity(), this.categories);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        this.adapter.setShowNames(true);
        this.emptyLayout = view.findViewById(R.id.ll_empty);
        this.emptyText = view.findViewById(R.id.tv_empty);
        this.retryButton = view.findViewById(R.id.btn_empty_try);

        // Each tap is passed to helper.handleItemClick with the touched position and an empty
        // string.
        this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            public void onItemClick(View view, int i) {
                helper.handleItemClick(i, "");
            }
        }));
        sortAndShow();
        // Needed so that onCreateOptionsMenu is called, which is where searchView gets set.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Scans categories in order, parsing each id, and returns the first index whose id equals i.
     * It returns 0 when none matches or the list is empty. Example: ids "7", "3", "9" with i = 3
     * give 1, while i = 5 gives 0, the same result as a match at the first entry.
     */
    public int indexOfCategory(int i) {
        int pos = 0;
        for (int position = 0; position < this.categories.size(); position++) {
            if (i == Integer.parseInt(this.categories.get(position).getId())) {
                pos = position;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops the items already in the menu, so it holds only what menu_search
        // inflates.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // The search item sits in the action bar when there is room, and its SearchView collapses
        // back into the item when closed.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }
}
