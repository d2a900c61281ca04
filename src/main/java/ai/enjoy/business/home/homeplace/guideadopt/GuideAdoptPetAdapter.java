/*
 * Shows pet items as circular avatars in a RecyclerView and tracks one selected position. setData
 * replaces the list and clears the selection. onBindViewHolder loads each avatar with Glide and
 * picks a ring background by comparing the row's position with selectedIndex. A tap moves
 * selectedIndex, rebinds the old and new rows, then reports the new position to the listener.
 */
package ai.enjoy.business.home.homeplace.guideadopt;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide Adopt pet grid adapter
 */
public class GuideAdoptPetAdapter extends RecyclerView.Adapter<GuideAdoptPetAdapter.PetViewHolder> {
  private List<PetItemsGoodsVO> petList = new ArrayList<>();
  /**
   * -1 means nothing is selected; setData resets it so an index from an earlier list never carries
   * over to a new one.
   */
  private int selectedIndex = -1;
  private OnPetSelectedListener listener;

  public interface OnPetSelectedListener {
    void onPetSelected(int position);
  }

  public void setOnPetSelectedListener(OnPetSelectedListener listener) {
    this.listener = listener;
  }

  public void setData(List<PetItemsGoodsVO> dataList) {
    // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
    this.petList = dataList != null ? dataList : new ArrayList<>();
    this.selectedIndex = -1;
    notifyDataSetChanged();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  @NonNull
  @Override
  public PetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_guide_adopt_pet, parent, false);
    return new PetViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull PetViewHolder holder, int position) {
    PetItemsGoodsVO item = petList.get(position);

    // Load avatar
    String imageUrl = null;
    // Without resource info or a file URL, imageUrl stays null but is still handed to Glide, so a
    // recycled row starts a new request instead of keeping the previous row's image.
    if (null != item.getResourceInfo()
        && null != item.getResourceInfo().getFileUrl()) {
      imageUrl = ResourceConfig.getInstance()
          .getFullResourceUrl(item.getResourceInfo().getFileUrl());
    }
    Glide.with(holder.avatarIv.getContext())
        .load(imageUrl)
        .transform(new CircleCrop())
        .into(holder.avatarIv);

    // Selected state
    if (position == selectedIndex) {
      holder.avatarIv.setBackgroundResource(R.drawable.bg_orange_600_stroke_oval);
    } else {
      holder.avatarIv.setBackgroundResource(R.drawable.bg_white_oval);
    }

    // Click event
    holder.itemView.setOnClickListener(v -> {
      int oldIndex = selectedIndex;
      // The position is read at click time rather than taken from the bound position, which can be
      // stale after rows shift.
      selectedIndex = holder.getAdapterPosition();
      // Only a previously selected row is rebound; for example, moving from 0 to 3 refreshes rows
      // 0 and 3 so only row 3 shows the orange ring.
      if (oldIndex >= 0) {
        notifyItemChanged(oldIndex);
      }
      notifyItemChanged(selectedIndex);
      if (listener != null) {
        listener.onPetSelected(selectedIndex);
      }
    });
  }

  @Override
  public int getItemCount() {
    return petList.size();
  }

  static class PetViewHolder extends RecyclerView.ViewHolder {
    ImageView avatarIv;

    PetViewHolder(@NonNull View itemView) {
      super(itemView);
      avatarIv = itemView.findViewById(R.id.pet_avatar_iv);
    }
  }
}
