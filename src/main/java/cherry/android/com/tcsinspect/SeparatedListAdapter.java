/*
 * Joins several adapters into one list in which every section starts with a header row showing its
 * title. Each position lookup walks the sections in insertion order, subtracting each section's
 * row count plus one for its header until the position falls inside a section. The same walk
 * drives getItem, getItemViewType and getView. All headers share view type 0, and each section's
 * own types follow in a block of their own.
 */
package cherry.android.com.tcsinspect;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of titled sections. Each section is a header row with its title followed by the rows of
 * its adapter; positions count the header rows too. A change in a section adapter (for example
 * its filter) is passed on to the list.
 */
public class SeparatedListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    /**
     * Keyed by title in insertion order. Adding a title again swaps its adapter but keeps the
     * title's first place.
     */
    private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    private Context context;

    public SeparatedListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title, Adapter adapter) {
        sections.put(title, adapter);
        // A filter that leaves no rows invalidates its adapter; the list still has its headers.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            // Example: section A has 2 rows and B has 3. Position 0 is title A, and 1 and 2 are
            // A's rows 0 and 1. Position 3 becomes 0 after subtracting 3, so it is title B, and 4
            // is B's row 0. Position 7 or more returns null.
            int size = section.getValue().getCount() + 1;
            if (position == 0)
                return section.getKey();
            if (position < size)
                return section.getValue().getItem(position - 1);
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for all headers plus each section's own count, e.g. 1 + 2 + 1 = 4.
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Section types start after header type 0, and each section is shifted by the type counts
        // of the sections before it. Example: A has 2 types and B has 1, so A's rows get types 1
        // and 2 and B's rows get 3.
        int type = 1;
        for (Adapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0)
                return TYPE_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever a section's row count changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                // ListView recycles views by type, so a convertView here is an earlier header. The
                // list_header layout must have a TextView root for either cast to work.
                TextView header = convertView != null ? (TextView) convertView
                        : (TextView) LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
                header.setText(section.getKey());
                return header;
            }
            if (position < size)
                return section.getValue().getView(position - 1, convertView, parent);
            position -= size;
        }
        return null;
    }
}
