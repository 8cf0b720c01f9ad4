package app.email;

import app.license.IniFile;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;

import java.awt.Frame;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.AbstractTableModel;

/**
 * The purchase order of a catalog dialog: one OrderItem for each catalog code that a panel binds
 * to its widgets, priced from the [Catalog.06] section of the system prefs, and the order's state
 * as the purchase panels read it. The items of the order are the selected ones.
 *
 * @see OrderItem
 */
public class OrderController
{
	/**
	 * The pattern always shows two decimals and at least one digit before the point: 12.5 shows as
	 * "12.50" and 0.5 as "0.50".
	 */
	private NumberFormat format = new DecimalFormat("#0.00");

	private CatalogDialog owner;
	private IniFile catalog = new IniFile();
	/**
	 * Every item a panel has bound, whether selected or not. The order itself is filtered out of
	 * this list by getOrderedItems.
	 */
	private Vector items = new Vector();
	/**
	 * Buttons already tied to an item. bindRow checks this list so that a row is bound only once.
	 */
	private Vector boundButtons = new Vector();
	/**
	 * Vector.remove and contains match by equals, so a code is cleared only by the same spelling
	 * it was added with.
	 */
	private Vector serverCodes = new Vector();
	private ProductInfo installation = null;
	private String orderId = null;
	private int status = 0;
	private boolean completed = false;

	private TextLabel totalLabel = null;
	private AntialiasedButton continueButton = null;
	private OrderTableModel tableModel = new OrderTableModel();

	public OrderController(CatalogDialog owner)
	{
		this.owner = owner;
	}

	/**
	 * The system prefs from the server hold the catalog; every item is priced again from them.
	 */
	public void setSystemPrefs(IniFile prefs)
	{
		// A null prefs keeps the current catalog and its prices.
		if (prefs == null) return;
		catalog = prefs;
		// Items are priced again before refreshOrder runs, so the totals use the new catalog.
		for (int i = 0; i < items.size(); i++)
			((OrderItem) items.elementAt(i)).reload();
		refreshOrder();
	}

	IniFile getIniFile()
	{
		return catalog;
	}

	Frame getParent()
	{
		return owner.getOwnerFrame();
	}

	// ------------------------------------------------------------------
	//  Binding the panels' widgets
	// ------------------------------------------------------------------

	/**
	 * Ties an item to its row of widgets, making the item on first use. A row already bound to
	 * the same button is left as it is, so showing a panel again adds no listeners.
	 */
	public void bindRow(String code, JToggleButton button, TextLabel priceLabel, TextLabel costLabel, JSpinner quantitySpinner, AntialiasedButton infoButton)
	{
		OrderItem item = findItem(code);
		if (item == null)
		{
			// The item takes the text of the first button bound for its code. A later button for
			// the same code reuses this item.
			item = new OrderItem(this, code, button.getText(), null);
			items.add(item);
		}
		// The check is on the button, not the code, so a second button for the same code binds the
		// same item again.
		if (boundButtons.contains(button)) return;
		boundButtons.add(button);
		item.bind(button, priceLabel, costLabel, quantitySpinner, infoButton);
		// Prices the newly bound widgets from the current catalog.
		item.reload();
	}

	public void bindRow(String code, JToggleButton button, TextLabel priceLabel, TextLabel costLabel, AntialiasedButton infoButton)
	{
		bindRow(code, button, priceLabel, costLabel, null, infoButton);
	}

	public void bindEdition(String code, JToggleButton button, TextLabel priceLabel, TextLabel costLabel, AntialiasedButton infoButton)
	{
		bindRow(code, button, priceLabel, costLabel, null, infoButton);
	}

	public void bindAccessory(String code, JToggleButton button, TextLabel priceLabel, TextLabel costLabel, AntialiasedButton infoButton)
	{
		bindRow(code, button, priceLabel, costLabel, null, infoButton);
	}

	public void bindQuantityAccessory(String code, JToggleButton button, TextLabel priceLabel, TextLabel costLabel, JSpinner quantitySpinner, AntialiasedButton infoButton)
	{
		bindRow(code, button, priceLabel, costLabel, quantitySpinner, infoButton);
	}

	/**
	 * The grand total is shown on the label; Continue is enabled only while the total is above 0.
	 */
	public void bindTotal(TextLabel totalLabel, AntialiasedButton continueButton)
	{
		this.totalLabel = totalLabel;
		this.continueButton = continueButton;
		// Refreshes at once so the label and the Continue button match the order before any
		// change.
		refreshOrder();
	}

	/**
	 * The table lists the items of the order and follows its changes.
	 */
	public void attachTable(JTable table)
	{
		table.setModel(tableModel);
	}

	// ------------------------------------------------------------------
	//  Items
	// ------------------------------------------------------------------

	/** The item with the code, or null when no panel has bound it. */
	public OrderItem findItem(String code)
	{
		for (int i = 0; i < items.size(); i++)
		{
			OrderItem item = (OrderItem) items.elementAt(i);
			// Codes match case-insensitively. A null code matches nothing, so findItem(null)
			// returns null.
			if (item.getCode().equalsIgnoreCase(code)) return item;
		}
		return null;
	}

	public OrderItem getItem(String code)
	{
		return findItem(code);
	}

	public void setItemEnabled(String code, boolean enabled)
	{
		OrderItem item = findItem(code);
		if (item != null) item.setEnabled(enabled);
	}

	public void setFlag(String code, boolean enabled)
	{
		setItemEnabled(code, enabled);
	}

	/**
	 * Marks a code whose state must be written to the customer's account on the server.
	 */
	public void setServerFlag(String code, boolean enabled)
	{
		// Removing before adding keeps each code in the list at most once.
		serverCodes.remove(code);
		if (enabled) serverCodes.add(code);
	}

	public void setItemSelected(String code, boolean selected)
	{
		OrderItem item = findItem(code);
		if (item != null) item.setSelected(selected);
	}

	/** The quantity ordered of the item, 0 when it is not bound. */
	public int getQuantity(String code)
	{
		OrderItem item = findItem(code);
		return item == null ? 0 : item.getQuantity();
	}

	public int getCount(String code)
	{
		return getQuantity(code);
	}

	/**
	 * Recomputes every item's cost, the grand total, the Continue button and the order tables.
	 */
	public void refreshOrder()
	{
		// Items are refreshed first so that getTotal below reads their new costs.
		for (int i = 0; i < items.size(); i++)
			((OrderItem) items.elementAt(i)).refresh();
		if (totalLabel != null) totalLabel.setText(format.format(getTotal()));
		if (continueButton != null) continueButton.setEnabled(getTotal() > 0);
		// Table rows follow the ordered items, so a selection change can add or remove rows.
		tableModel.fireTableDataChanged();
	}

	public void updateTotals()
	{
		refreshOrder();
	}

	public void recalculate()
	{
		refreshOrder();
	}

	// ------------------------------------------------------------------
	//  The order: the selected items
	// ------------------------------------------------------------------

	private Vector getOrderedItems()
	{
		Vector ordered = new Vector();
		for (int i = 0; i < items.size(); i++)
		{
			OrderItem item = (OrderItem) items.elementAt(i);
			// A selected item that costs 0 is not part of the order: it is left out of the codes,
			// the total, the table and the shipping check.
			if (item.isSelected() && item.getCost() > 0) ordered.add(item);
		}
		return ordered;
	}

	public int getItemCount()
	{
		return getOrderedItems().size();
	}

	public OrderItem getItem(int index)
	{
		// The index counts ordered items only. An index out of range throws from Vector.elementAt.
		return (OrderItem) getOrderedItems().elementAt(index);
	}

	public String[] getProductCodes()
	{
		Vector ordered = getOrderedItems();
		String[] codes = new String[ordered.size()];
		for (int i = 0; i < codes.length; i++)
			codes[i] = ((OrderItem) ordered.elementAt(i)).getCode();
		return codes;
	}

	private boolean isOrdered(String code)
	{
		OrderItem item = findItem(code);
		return item != null && getOrderedItems().contains(item);
	}

	float getTotal()
	{
		// The sum is a float; the format rounds it to two decimals, e.g. 9.99 + 5.00 shows as
		// "14.99".
		float total = 0;
		Vector ordered = getOrderedItems();
		for (int i = 0; i < ordered.size(); i++)
			total += ((OrderItem) ordered.elementAt(i)).getCost();
		return total;
	}

	/**
	 * The amount charged to the card. The catalog names no shipping rates, so at home and abroad
	 * it is the items' total.
	 */
	public String getTransactionAmount(boolean defaultCountry)
	{
		// defaultCountry is not read; both cases give the same amount.
		return format.format(getTotal());
	}

	/** Appends one line for each item of the order. */
	public void appendItems(StringBuffer buffer, String separator)
	{
		Vector ordered = getOrderedItems();
		for (int i = 0; i < ordered.size(); i++)
		{
			buffer.append(((OrderItem) ordered.elementAt(i)).describe(""));
			buffer.append(separator);
		}
	}

	/** An order of anything with weight is shipped. */
	public boolean hasShipping()
	{
		Vector ordered = getOrderedItems();
		for (int i = 0; i < ordered.size(); i++)
			if (((OrderItem) ordered.elementAt(i)).getTotalWeight() > 0) return true;
		return false;
	}

	public boolean needsShipAddress()
	{
		return hasShipping();
	}

	public boolean isShippingAlert()
	{
		return hasShipping();
	}

	// ------------------------------------------------------------------
	//  Kinds of order
	// ------------------------------------------------------------------

	private static boolean isEdition(String code)
	{
		return code.equalsIgnoreCase("3DJH") || code.equalsIgnoreCase("3DJIA") || code.equalsIgnoreCase("3DJPRO");
	}

	private OrderItem findOrdered(int kind)
	{
		Vector ordered = getOrderedItems();
		for (int i = 0; i < ordered.size(); i++)
		{
			OrderItem item = (OrderItem) ordered.elementAt(i);
			String code = item.getCode();
			// startsWith is case-sensitive while isEdition is not. The first ordered item of the
			// asked kind wins, e.g. "3DJH:3DJPRO" is kind 1 and "3DJH.4:3DJPRO" is kind 0.
			boolean upgrade = code.startsWith("3DJ") && code.indexOf(':') > 0;
			// an edition, or an edition's update from an installed version ("3DJH.4:3DJPRO")
			if (kind == 0 && (isEdition(code) || (upgrade && code.indexOf('.') > 0))) return item;
			if (kind == 1 && upgrade && code.indexOf('.') < 0) return item;
			if (kind == 2 && code.equalsIgnoreCase("3DJV")) return item;
		}
		return null;
	}

	public OrderItem getNewProductItem()
	{
		return findOrdered(0);
	}

	public OrderItem getUpgradeItem()
	{
		return findOrdered(1);
	}

	public OrderItem getViewerItem()
	{
		return findOrdered(2);
	}

	public OrderItem getActivationItem()
	{
		return getViewerItem();
	}

	public OrderItem getSelectedItem()
	{
		return getNewProductItem();
	}

	/** An edition upgrade changes the serial prefix of the account. */
	public boolean isPrefixRequired()
	{
		// True when some ordered code is of kind 1: it starts with "3DJ" and has a ':' but no '.'.
		return getUpgradeItem() != null;
	}

	/** Some ordered code must be written to the account on the server. */
	public boolean isAccountUpdateRequired()
	{
		for (int i = 0; i < serverCodes.size(); i++)
			if (isOrdered((String) serverCodes.elementAt(i))) return true;
		return false;
	}

	public boolean isGroupPurchase()
	{
		// Matched case-insensitively through findItem.
		return isOrdered("PPT:GRP");
	}

	public boolean isGroupOrder()
	{
		return isGroupPurchase();
	}

	public boolean isPptOrder()
	{
		return isGroupPurchase();
	}

	public String getGroupTag()
	{
		return "PPT:GRP";
	}

	public String getPptCode()
	{
		return getGroupTag();
	}

	// ------------------------------------------------------------------
	//  The installation the order updates, and the order's state
	// ------------------------------------------------------------------

	/**
	 * The install that the user picked for update pricing.
	 */
	public void applyInstall(ProductInfo installation)
	{
		this.installation = installation;
		// Refreshes so that the item costs and the total are computed again after the install is
		// picked.
		refreshOrder();
	}

	public ProductInfo getInstallation()
	{
		return installation;
	}

	/** The picked install, when it has a serial number to update. */
	public ProductInfo getSerialInstallation()
	{
		// Null when no install is picked or the picked one has no serial number.
		return installation != null && installation.serialNumber != null ? installation : null;
	}

	/** The order is known by the serial number it is for; the licence's own until one is set. */
	public String getOrderId()
	{
		// The licence serial number is read once and then kept. setOrderId(null) makes the next
		// call read it again.
		if (orderId == null) orderId = owner.getContext().getUpdater().getSerialNumber();
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setOrderCompleted(boolean completed)
	{
		this.completed = completed;
	}

	/**
	 * Reads the ordered items live; every cell lookup builds the ordered list again.
	 */
	private class OrderTableModel extends AbstractTableModel
	{
		private String[] columns = { "Item", "Qty", "Price", "Cost" };

		public int getRowCount()
		{
			return getItemCount();
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		public String getColumnName(int column)
		{
			return columns[column];
		}

		public Object getValueAt(int row, int column)
		{
			OrderItem item = getItem(row);
			if (column == 0) return item.getDescription();
			if (column == 1) return Integer.toString(item.getQuantity());
			// Column 2 shows the price; every other column past 1 shows the cost.
			return format.format(column == 2 ? item.getPrice() : item.getCost());
		}
	}
}
