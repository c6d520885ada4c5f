/*
 * Binds a list of Country objects to item_country rows and reports each tap to the listener along
 * with that row's Country. Selection is kept inside each Country: setSelection sets it, and every
 * bind reads it back. The list is held as given, so outside changes to it show up on the next
 * refresh.
 */
package com.fenvotor.proxyvpn.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.models.Country;

import java.util.List;

/**
 * The horizontal country list: flag and name, the selected country marked.
 */
public class CountriesListAdapter extends RecyclerView.Adapter<CountriesListAdapter.ViewHolder> {

    public interface OnCountriesListAdapterListener {
        void onCountriesListAdapterItemClick(View view, Country country);
    }

    /**
     * Held as passed in, not copied.
     */
    private final List<Country> countries;
    private final OnCountriesListAdapterListener listener;
    private final Context context;

    public CountriesListAdapter(List<Country> countries, OnCountriesListAdapterListener listener, Context context) {
        this.countries = countries;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Marks only the given country as selected.
     */
    public void setSelection(Country selected) {
        // Compares by reference, so only that exact object is marked. A null argument clears every
        // selection.
        for (Country country : countries) {
            country.setSelected(country == selected);
        }
        // A full refresh, because any row's mark may have changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Country country = countries.get(position);
        holder.flag.setImageBitmap(country.getFlag());
        holder.name.setText(country.getCountryName());
        // Rows are recycled, so the state and background are set on every bind for both cases, or
        // a reused row would keep an old mark.
        holder.itemView.setSelected(country.isSelected());
        holder.itemView.setBackgroundResource(country.isSelected() ? R.color.item_selected : R.color.item_normal);
        // The listener is replaced on each bind, so it captures the Country now shown in this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCountriesListAdapterItemClick(v, country);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            flag = (ImageView) itemView.findViewById(R.id.iv_flag);
            name = (TextView) itemView.findViewById(R.id.tv_country_name);
        }
    }
}
