/*
 * Lists subscription packages as radio-button rows and keeps a single choice through each package
 * model's checked flag. A tap clears the flag on every package, sets it on the tapped one and
 * records its id in selectedId. Rows redraw from the flags when they are bound again.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.model.SubscriptionPackage;
import com.evmevik.messenger.viewholders.RadioViewHolder;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Activity activity;
  List<SubscriptionPackage> packages;
  /**
   * 0 until a package is chosen (tapped, or pre-checked by ChoosePackageActivity), then that package's id.
   */
  public int selectedId = 0;

  RadioViewHolder boundHolder;

  public PackageAdapter(Activity activity, List<SubscriptionPackage> packages) {
    this.activity = activity;
    this.packages = packages;
  }

  @Override
  public int getItemCount() {
    return getSize();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
    boundHolder = (RadioViewHolder) vh;
    // Description and price share one label, split over two lines by the newline.
    boundHolder.radioButton.setText(packages.get(position).getDescription() + " \n" + packages.get(position).getPrice());
    boundHolder.radioButton.setChecked(packages.get(position).isChecked());
    boundHolder.radioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This must run before the tapped package is marked, or the loop would clear the new
        // choice too; its range notification rebinds every row from the flags.
        uncheckAll();
        boundHolder.radioButton.setChecked(true);
        packages.get(position).setChecked(true);

        selectedId = packages.get(position).getIdPackages();
      }
    });
  }

  public void uncheckAll() {
    for (int i = 0; i < packages.size(); i++) packages.get(i).setChecked(false);
    notifyItemRangeChanged(0, packages.size());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return RadioViewHolder.create(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.package_row, parent, false),
        activity);
  }

  public int getSize() {
    // A null package list counts as empty.
    return packages == null ? 0 : packages.size();
  }
}
