/*
 * Spinner adapter over a list of CountryOption that shows each item as its name together with its
 * country's name in the user's language. The items are kept in this class's own list rather than
 * in ArrayAdapter's storage, which is left empty, so count, item and id are overridden here. The
 * base class only inflates or reuses the TextView, whose text is then replaced.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratador.cubs.R;

import java.util.ArrayList;
import java.util.Locale;

final class CountrySpinnerAdapter extends ArrayAdapter {
  private final ArrayList items;
  final EditChildActivity owner;

  public CountrySpinnerAdapter(EditChildActivity owner, Context context,
                               ArrayList items) {
    super(context, android.R.layout.simple_spinner_item);
    this.owner = owner;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    TextView view = (TextView) super.getDropDownView(position, convertView, parent);

    CountryOption item = (CountryOption) items.get(position);
    // A locale with only a country. For code "FR" on an English device, getDisplayCountry gives
    // "France", and the string resource combines it with the option's name.
    Locale l = new Locale("", item.countryCode);
    view.setText(owner.getString(R.string.schedule_with_country, item.name,
        l.getDisplayCountry(owner.getResources().getConfiguration().locale)));

    return view;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The item id is the option's stored id, not its position.
    return ((CountryOption) items.get(position)).id;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Same text as the drop-down row, for the collapsed spinner.
    TextView view = (TextView) super.getView(position, convertView, parent);

    CountryOption item = (CountryOption) items.get(position);
    Locale l = new Locale("", item.countryCode);
    view.setText(owner.getString(R.string.schedule_with_country, item.name,
        l.getDisplayCountry(owner.getResources().getConfiguration().locale)));

    return view;
  }
}
