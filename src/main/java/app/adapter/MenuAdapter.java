/*
 * Fills menu_item rows from two parallel arrays: row i shows titles[i] and icons[i]. The row count
 * comes from titles alone. The nested ClickListener describes tap and long-press callbacks that
 * carry the row's view and position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calleto.R;

/**
 * The drawer's entries: each title with its icon, paired by index.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final Context context;
    private final String[] titles;
    /**
     * Drawable resource ids, boxed. A null entry throws NullPointerException when it is unboxed
     * for setImageResource.
     */
    private final Integer[] icons;

    public MenuAdapter(Context context, String[] titles, Integer[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Both arrays are indexed by the same position. If icons is shorter than titles, binding
        // row titles.length - 1 throws ArrayIndexOutOfBoundsException.
        holder.icon.setImageResource(icons[position]);
        holder.title.setText(titles[position]);
    }

    @Override
    public int getItemCount() {
        // Only titles sets the count; extra icons are never shown.
        return titles.length;
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_icon);
            title = itemView.findViewById(R.id.menu_title);
        }
    }
}
