/*
 * RecyclerView adapter that shows category thumbnails through Picasso, with optional names, and
 * filters them by name. It holds the full list for filtering and a shown list for binding,
 * counting and id lookup. Both start as the same caller list, and each filter pass replaces the
 * shown list with a new one.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalmetor.videos.R;

import app.diary.item.Category;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Category tiles (thumbnail and, when asked, the name). The filter keeps the categories whose
 * name contains the query, ignoring case; positions refer to the filtered list.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Searched by every filter pass and never reassigned.
     */
    private ArrayList<Category> categories;
    /**
     * Same object as categories until the first filter result; afterwards, changes to categories
     * appear only after filtering again.
     */
    private ArrayList<Category> shownCategories;
    /**
     * false by default, hiding names until setShowNames(true); it takes effect on rows bound
     * afterwards or after refresh.
     */
    private boolean showNames;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.shownCategories = categories;
    }

    public void setShowNames(boolean showNames) {
        this.showNames = showNames;
    }

    public String getCategoryId(int position) {
        return shownCategories.get(position).getId();
    }

    /**
     * Rebinds every row, as needed after setShowNames or after changes to the caller's list while
     * it is unfiltered.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownCategories.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category category = shownCategories.get(position);
        holder.name.setText(category.getName());
        // Set on every bind so a recycled row matches the current flag.
        holder.name.setVisibility(showNames ? View.VISIBLE : View.GONE);
        Picasso.get().load(category.getThumbnail()).placeholder(R.drawable.placeholder).into(holder.image);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Locale.ROOT keeps case folding independent of the device language. An empty
                // query matches every name, since every string contains ""; for example, "ar"
                // matches "Art" and "Quarter".
                String text = query.toString().toLowerCase(Locale.ROOT);
                ArrayList<Category> found = new ArrayList<>();
                for (Category category : categories) {
                    if (category.getName().toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            // Runs on the UI thread after performFiltering, which runs off it; the cast holds
            // because performFiltering always stores an ArrayList<Category>.
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shownCategories = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_category);
            name = view.findViewById(R.id.tv_category);
        }
    }
}
