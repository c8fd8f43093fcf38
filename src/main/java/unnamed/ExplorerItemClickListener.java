/*
 * Sends a click on an explorer list row to the ExplorerFragment that encloses the row's
 * ItemBinder, passing along the row's file item. Variant 3 opens the item's detail, while variants
 * 0, 1 and 2 all toggle its check state through handleCheck.
 */
package unnamed;

import android.view.View;

import com.elvino.transfer.explorer.ExplorerFragment;

import core.file.model.item.BaseFileItem;

public final class ExplorerItemClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object item;
  public final Object owner;

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      default:
        throw null;
      case 3: {
        ExplorerFragment explorerFragment = ((ExplorerFragment.ItemBinder)this.owner).this$0;
        Object object = this.item;
        explorerFragment.navigateToDetail((BaseFileItem)object);
        return;
      }
      case 2: {
        ExplorerFragment explorerFragment = ((ExplorerFragment.ItemBinder)this.owner).this$0;
        Object object = this.item;
        explorerFragment.handleCheck((BaseFileItem)object);
        return;
      }
      case 1: {
        ExplorerFragment explorerFragment = ((ExplorerFragment.ItemBinder)this.owner).this$0;
        Object object = this.item;
        explorerFragment.handleCheck((BaseFileItem)object);
        return;
      }
      case 0: 
    }
    ExplorerFragment explorerFragment = ((ExplorerFragment.ItemBinder)this.owner).this$0;
    Object object = this.item;
    explorerFragment.handleCheck((BaseFileItem)object);
  }

  /**
   * The owner comes before the item in the arguments, the reverse of the field order. The owner
   * must be an ExplorerFragment.ItemBinder and the item a BaseFileItem, or the casts fail on
   * click.
   */
  public ExplorerItemClickListener(int n, Object object, Object object2) {
    this.variant = n;
    this.owner = object;
    this.item = object2;
  }
}
