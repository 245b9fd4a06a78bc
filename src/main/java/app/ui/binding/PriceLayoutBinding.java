package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dravelor.recorder.editor.R;

/**
 * The plan cards of the purchase screen (the price layout included as itemPriceLayout): three
 * selectable cards with their titles and prices, and the price loading spinner.
 */
public final class PriceLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View itemPriceOne;

  @NonNull
  public final View itemPriceTwo;

  @NonNull
  public final View itemPriceThree;

  @NonNull
  public final ProgressBar pbPriceLoading;

  @NonNull
  public final TextView tvFirstPlanTitle;

  @NonNull
  public final TextView tvFirstPlanPrice;

  @NonNull
  public final TextView tvSecondPlanTitle;

  @NonNull
  public final TextView tvSecondPlanPrice;

  @NonNull
  public final TextView tvForeverTitle;

  @NonNull
  public final TextView tvForeverPrice;

  private PriceLayoutBinding(@NonNull View rootView, @NonNull View itemPriceOne,
      @NonNull View itemPriceTwo, @NonNull View itemPriceThree, @NonNull ProgressBar pbPriceLoading,
      @NonNull TextView tvFirstPlanTitle, @NonNull TextView tvFirstPlanPrice,
      @NonNull TextView tvSecondPlanTitle, @NonNull TextView tvSecondPlanPrice,
      @NonNull TextView tvForeverTitle, @NonNull TextView tvForeverPrice) {
    this.rootView = rootView;
    this.itemPriceOne = itemPriceOne;
    this.itemPriceTwo = itemPriceTwo;
    this.itemPriceThree = itemPriceThree;
    this.pbPriceLoading = pbPriceLoading;
    this.tvFirstPlanTitle = tvFirstPlanTitle;
    this.tvFirstPlanPrice = tvFirstPlanPrice;
    this.tvSecondPlanTitle = tvSecondPlanTitle;
    this.tvSecondPlanPrice = tvSecondPlanPrice;
    this.tvForeverTitle = tvForeverTitle;
    this.tvForeverPrice = tvForeverPrice;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PriceLayoutBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the error names the missing view.
    int id;
    missingId: {
      id = R.id.itemPriceOne;
      View itemPriceOne = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceOne == null) {
        break missingId;
      }

      id = R.id.itemPriceTwo;
      View itemPriceTwo = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceTwo == null) {
        break missingId;
      }

      id = R.id.itemPriceThree;
      View itemPriceThree = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceThree == null) {
        break missingId;
      }

      id = R.id.pbPriceLoading;
      ProgressBar pbPriceLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbPriceLoading == null) {
        break missingId;
      }

      id = R.id.tvFirstPlanTitle;
      TextView tvFirstPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstPlanTitle == null) {
        break missingId;
      }

      id = R.id.tvFirstPlanPrice;
      TextView tvFirstPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstPlanPrice == null) {
        break missingId;
      }

      id = R.id.tvSecondPlanTitle;
      TextView tvSecondPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondPlanTitle == null) {
        break missingId;
      }

      id = R.id.tvSecondPlanPrice;
      TextView tvSecondPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondPlanPrice == null) {
        break missingId;
      }

      id = R.id.tvForeverTitle;
      TextView tvForeverTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvForeverTitle == null) {
        break missingId;
      }

      id = R.id.tvForeverPrice;
      TextView tvForeverPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvForeverPrice == null) {
        break missingId;
      }

      return new PriceLayoutBinding(rootView, itemPriceOne, itemPriceTwo, itemPriceThree,
          pbPriceLoading, tvFirstPlanTitle, tvFirstPlanPrice, tvSecondPlanTitle, tvSecondPlanPrice,
          tvForeverTitle, tvForeverPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
