/*
 * Callback receiving each active barcode index that BarcodeScrollView sets.
 */
package nl.solrera.festivalapp.controls;

public interface IndexChangedListener {
	
	public void onIndexChanged(int index);
}
