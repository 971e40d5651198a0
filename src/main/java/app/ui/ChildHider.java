package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Tracks child views that are hidden and maps between indexes that count only
 * visible children and real child indexes.
 */
public final class ChildHider
{
	// One bit per real child index:
	// 0: View at this index is visible
	// 1: View at this index is hidden
	public final LongBitSet hiddenBits;

	// All views that are currently hidden.
	public final ArrayList hiddenViews;

	// Performs the actual operations on the parent's child views.
	public final ChartFactory.ViewCallback callback;

	public ChildHider(ChartFactory.ViewCallback callback)
	{
		this.callback = callback;
		this.hiddenBits = new LongBitSet();
		this.hiddenViews = new ArrayList();
	}

	/**
	 * Attaches the child view to the parent.
	 *
	 * @param child                  - Child to attach to the parent
	 * @param index                  - index of the child to attach
	 * @param marksChildBunchParent whether the child is hidden
	 */
	public final void attachView(View child, int index, boolean marksChildBunchParent)
	{
		// A negative index appends after the last real child. Otherwise the index counts only
		// visible children and is mapped to a real index.
		int realIndex;

		if (index < 0)
		{
			realIndex = this.callback.getChildCount();
		}
		else
		{
			realIndex = this.getChildIndex(index);
		}
		// The bit is inserted before the view is added, so the bits of later children shift up
		// with them and stay one bit per real child.
		this.hiddenBits.insertBit(realIndex, marksChildBunchParent);

		if (marksChildBunchParent)
		{

			this.hiddenViews.add(child);
			this.callback.hideView(child);
		}

		this.callback.addView(child, realIndex);
	}

	/**
	 * Maps an index that counts only visible children to the real child index,
	 * or -1 if there is none.
	 */
	public final int getChildIndex(int listIndex)
	{
		if (listIndex < 0)
		{
			return -1;
		}
		else
		{
			int childCount;
			int bitOffset;

			// Starts at listIndex and jumps forward by how many visible children are still missing
			// before bitOffset. For example, with hidden bits at 0 and 2 and listIndex 1: offset 1
			// has 0 visible before it, so it jumps to 2; offset 2 has 1 visible before it, so the
			// loop stops there.
			for (bitOffset = listIndex + 0, childCount = this.callback.getChildCount(); bitOffset < childCount; bitOffset += listIndex - (bitOffset - this.hiddenBits.countBitsBefore(bitOffset)))
			{
				if (listIndex - (bitOffset - this.hiddenBits.countBitsBefore(bitOffset)) == 0)
				{
					// Hidden children at this spot have the same visible count before them, so
					// they are skipped. In the example above this returns 3.
					while (this.hiddenBits.getBit(bitOffset))
					{
						++bitOffset;
					}

					return bitOffset;
				}
			}

			// Returned when listIndex is not less than the number of visible children.
			return -1;
		}
	}

	/**
	 * Removes a view from the group and its {@link #hiddenViews} list.
	 *
	 * @param removeThis - index of the view to remove, counting only visible children
	 */
	public final void removeView(int removeThis)
	{
		int offset = this.getChildIndex(removeThis);
		View view = this.callback.getChildAt(offset);

		if (view == null)
		{
			return;
		}
		else
		{
			// The bit is removed before the view, so the bits of later children shift down with
			// them.
			if (this.hiddenBits.removeBit(offset))
			{
				// unhideView is called only for views that were in the hidden list.
				boolean removed = this.hiddenViews.remove(view);

				if (removed)
				{
					this.callback.unhideView(view);
				}
			}

			this.callback.removeViewAt(offset);
		}
	}

	/**
	 * Returns the child view at an index that counts only visible children.
	 *
	 * @param childIndex - index of the child, counting only visible children
	 * @return - returns the child view at index corresponding to childIndex
	 */
	public final View getChildAt(int childIndex)
	{
		int realIndex = this.getChildIndex(childIndex);

		return this.callback.getChildAt(realIndex);
	}

	/**
	 * Attaches the child view to the parent.
	 *
	 * @param child                  - Child to attach to the parent
	 * @param index                  - index of the child to attach
	 * @param bunchParent           - layout params of the child
	 * @param marksChildBunchParent whether the child is hidden
	 */
	public final void attachView(View child, int index, ViewGroup.LayoutParams bunchParent, boolean marksChildBunchParent)
	{
		int realIndex;

		if (index < 0)
		{
			realIndex = this.callback.getChildCount();
		}
		else
		{
			realIndex = this.getChildIndex(index);
		}
		this.hiddenBits.insertBit(realIndex, marksChildBunchParent);

		if (marksChildBunchParent)
		{

			this.hiddenViews.add(child);
			this.callback.hideView(child);
		}

		this.callback.addView(child, realIndex, bunchParent);
	}

	/**
	 * Returns the index of the child counting only visible children, or -1 if the
	 * child is not found or is hidden.
	 */
	public final int indexOfChild(View parent)
	{
		int internalIndex = this.callback.indexOfChild(parent);

		if (internalIndex == -1)
		{
			return -1;
		}
		else if (this.hiddenBits.getBit(internalIndex))
		{
			return -1;
		}
		else
		{
			// Visible index is the real index minus the hidden children before it. For example,
			// real index 3 with bits 0 and 2 set gives 1.
			return internalIndex - this.hiddenBits.countBitsBefore(internalIndex);
		}
	}

	@Override
	public final String toString()
	{
		return this.hiddenBits.toString() + ", hidden list:" + this.hiddenViews.size();
	}

	/**
	 * Operations on the child views of a parent.
	 */
	public interface ChildViewManager
	{
		void addView(View child, int index);

		void addView(View child, int index, ViewGroup.LayoutParams params);

		RecyclerView.aUx getChildViewHolder(View view);

		int indexOfChild(View view);

		View getChildAt(int index);

		int getChildCount();

		void removeViewAt(int index);

		void detachViewAt(int index);

		void removeAllViews();

		void hideView(View child);

		void unhideView(View child);
	}

	/**
	 * A bit set made of chained 64-bit segments.
	 */
	public static final class LongBitSet
	{
		public long bits;
		public ChildHider.LongBitSet next;

		LongBitSet()
		{
			this.bits = 0L;
		}

		/**
		 * Assign a bit to true.
		 *
		 * @param index the position index
		 */
		public final void setBit(int index)
		{
			ChildHider.LongBitSet target = this;

			// Each segment holds 64 bits; every step to the next segment subtracts 64 from the
			// index, creating segments as needed.
			while (index >= 64)
			{
				if (target.next == null)
				{
					target.next = new ChildHider.LongBitSet();
				}

				target = target.next;
				index -= 64;
			}

			target.bits |= 1L << index;
		}

		/**
		 * Clears a bit.
		 *
		 * @param index the position index
		 */
		private void clearBit(int index)
		{
			ChildHider.LongBitSet target = this;

			// Returns without creating segments, because bits in absent segments already read as
			// 0.
			while (index >= 64)
			{
				if (target.next == null)
				{
					return;
				}

				target = target.next;
				index -= 64;
			}

			target.bits &= ~(1L << index);
		}

		/**
		 * Returns the value of a bit, creating segments as needed.
		 *
		 * @param index the position index
		 * @return true, if bit is true
		 */
		public final boolean getBit(int index)
		{
			ChildHider.LongBitSet target = this;

			while (index >= 64)
			{
				if (target.next == null)
				{
					target.next = new ChildHider.LongBitSet();
				}

				target = target.next;
				index -= 64;
			}

			return (target.bits & 1L << index) != 0L;
		}

		/**
		 * Inserts a bit, shifting the following bits up by one.
		 *
		 * @param index       the position index
		 * @param isChildView the value of the inserted bit
		 */
		final void insertBit(int index, boolean isChildView)
		{
			ChildHider.LongBitSet target = this;

			while (true)
			{
				while (index >= 64)
				{
					if (target.next == null)
					{
						target.next = new ChildHider.LongBitSet();
					}

					target = target.next;
					index -= 64;
				}
				// The top bit would be shifted out of this segment, so it is saved and carried as
				// bit 0 of the next segment.
				boolean leftMost = (target.bits & Long.MIN_VALUE) != 0L;
				// For example, index 3 gives the mask 0b111: bits 0 to 2 stay in place and bits 3
				// to 62 move up by one.
				long beforeBits = (1L << index) - 1L;
				long afterBits = ~beforeBits;
				target.bits = target.bits & beforeBits | (target.bits & afterBits) << 1;

				if (isChildView)
				{
					target.setBit(index);
				}
				else
				{
					target.clearBit(index);
				}

				// The loop ends only when nothing was carried out and no later segment exists;
				// later segments still have to shift even when the carry is 0.
				if (!leftMost && target.next == null)
				{
					return;
				}

				// Carry the bit shifted out of this segment into the next one
				if (target.next == null)
				{
					target.next = new ChildHider.LongBitSet();
				}

				target = target.next;
				isChildView = leftMost;
				index = 0;
			}
		}

		/**
		 * Removes bit in a position from a multi-set -- returns if the bit is set.
		 *
		 * @param index the position index
		 * @return was atom set or not?
		 */
		public final boolean removeBit(int index)
		{
			ChildHider.LongBitSet source = this;

			while (index >= 64)
			{
				if (source.next == null)
				{
					source.next = new ChildHider.LongBitSet();
				}

				source = source.next;
				index -= 64;
			}

			long modifier = 1L << index;
			boolean wasSet = (source.bits & modifier) != 0L;
			// The removed bit is cleared first, so the rotation wraps a 0 into bit 63, which the
			// next segment's bit 0 then fills.
			source.bits &= ~modifier;
			modifier -= 1L;
			long beforeBits = modifier;
			long afterBits = ~modifier;
			source.bits = source.bits & beforeBits | Long.rotateRight(source.bits & afterBits, 1);

			if (source.next != null)
			{
				// Pulls the next segment's lowest bit into bit 63, then removes it there, so the
				// shift carries down the whole chain.
				if (source.next.getBit(0))
				{
					source.setBit(63);
				}

				source.next.removeBit(0);
			}

			return wasSet;
		}

		/**
		 * Count bits before position index of bits.
		 *
		 * @param index the position index
		 * @return the int
		 */
		final int countBitsBefore(int index)
		{
			int countLeft;

			if (this.next == null)
			{
				if (index >= 64)
				{
					// With no later segment, an index of 64 or more counts every bit in this
					// segment.
					return Long.bitCount(this.bits);
				}
				else
				{
					// The mask keeps only the bits below index. For example, index 5 gives
					// 0b11111, and index 0 counts nothing.
					countLeft = Long.bitCount(this.bits & (1L << index) - 1L);

					return countLeft;
				}
			}
			else if (index < 64)
			{
				return Long.bitCount(this.bits & (1L << index) - 1L);
			}
			else
			{
				countLeft = this.next.countBitsBefore(index - 64);

				return countLeft + Long.bitCount(this.bits);
			}
		}

		@Override
		public final String toString()
		{
			String binaryString = Long.toBinaryString(this.bits);

			// Prints the highest segment first, with segments separated by "xx"; toBinaryString
			// drops leading zeros within each segment.
			return this.next == null ? binaryString : this.next.toString() + "xx" + binaryString;
		}
	}
}
