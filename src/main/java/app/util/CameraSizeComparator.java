/*
 * Orders camera sizes by width, then by height, in ascending order; a sort order of -1 swaps the
 * operands, so the same comparison gives descending order.
 */
package app.util;

import android.hardware.Camera.Size;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Size> {

	private int sortOrder;

	public CameraSizeComparator(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	private int compareReversed(Size lhs, Size rhs) {
		return compareSizes(rhs, lhs);
	}

	@Override
	public int compare(Size lhs, Size rhs) {
		// Only exactly -1 reverses the order; 1, 0 or any other value sorts ascending.
		if (sortOrder == -1) {
			return compareReversed(lhs, rhs);
		}
		return compareSizes(lhs, rhs);
	}

	public int compareSizes(Size lhs, Size rhs) {
		// Sort by width; for sizes with the same width, sort by height
		if (lhs.width != rhs.width) {
			return Integer.valueOf(lhs.width).compareTo(rhs.width);
		} else {
			return Integer.valueOf(lhs.height).compareTo(rhs.height);
		}
	}

}
