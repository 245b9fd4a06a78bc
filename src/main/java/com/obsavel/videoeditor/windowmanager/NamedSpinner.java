/*
 * A horizontal layout that pairs a text label with a dropdown Spinner, set up from styled XML
 * attributes. The constructor builds both children, then reads the entry list, text appearance and
 * name from the attribute set. It adds the label with a 16dp end margin, followed by the spinner.
 * Selection changes on the inner Spinner are forwarded through notifyItemSelected to an optional
 * ItemSelectedListener, and the remaining public methods pass straight through to the spinner.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import styleable.StoryBoardStyleable;

public class NamedSpinner extends LinearLayout {

	public interface ItemSelectedListener {
		void onItemSelected(NamedSpinner parent, int position);
	}

	private ItemSelectedListener listener;
	private Spinner spinner;
	private TextView label;

	public NamedSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NamedSpinner(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public NamedSpinner(Context context, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
		super(context, attrs, defStyleAttrs, defStyleRes);
		
		setOrientation(HORIZONTAL);
		label = new TextView(context);
		spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				notifyItemSelected(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		TypedArray typedArray = context.obtainStyledAttributes(
			attrs, StoryBoardStyleable.NamedSpinner, defStyleAttrs, defStyleRes);

		// Styleable index 2 holds the entry list; when it is unset no adapter is attached here,
		// and callers must supply one through setAdapter.
		CharSequence[] spinnerTextArray = typedArray.getTextArray(2);
		if (null != spinnerTextArray) {
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
				context, android.R.layout.simple_spinner_item, spinnerTextArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}

		// Falls back to the device default medium text appearance when index 1 is unset.
		int textAppearance = typedArray.getResourceId(
			1, // Styleable index
			android.R.style.TextAppearance_DeviceDefault_Medium); // Default

		CharSequence text = typedArray.getText(0);
		label.setTextAppearance(context, textAppearance);
		// setName also becomes the dropdown prompt, and an unset name at index 0 arrives as null
		// and is shown as an empty string.
		setName(text);

		LinearLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int marginSize = Math.round(TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 16.0f, metrics));
		layoutParams.setMarginEnd(marginSize);
		// addViewInLayout with true skips a layout request while still constructing; the label
		// goes first so it sits before the spinner.
		addViewInLayout(label, -1, layoutParams, true);
		addViewInLayout(spinner, -1, generateDefaultLayoutParams(), true);

		// Recycled only after every attribute read above, since the TypedArray cannot be used
		// afterwards.
		typedArray.recycle();
	}

	public SpinnerAdapter getAdapter() {
		return spinner.getAdapter();
	}

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
	 * assignment, not inside this method.
	 */
	public <T> T getSelectedItem() throws ClassCastException {
		return (T) spinner.getSelectedItem();
	}

	public int getSelectedItemPosition() {
		return spinner.getSelectedItemPosition();
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	public void setName(CharSequence name) {
		if (name == null) {
			name = "";
		}
		label.setText(name);
		spinner.setPrompt(name);
	}

	public void setOnItemSelectedListener(ItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setSelectedPosition(int position) {
		// Passing false selects without animating; the inner listener may still report the change
		// to notifyItemSelected.
		spinner.setSelection(position, false); 
	}

	/**
	 * Selections made while no listener is set are dropped, not queued.
	 */
	private void notifyItemSelected(int position) {
		if (listener != null) {
			listener.onItemSelected(NamedSpinner.this, position);
		}
	}
}
