/*
 * Draws a radio button as one segment of a segmented control, with a gradient fill, centred text
 * and a border whose corners are rounded by its position. The constructors store the context and
 * then apply a fixed height and a bold typeface. onSizeChanged records the horizontal centre used
 * for the text, and onDraw paints everything itself without calling the superclass. The button
 * type chooses the rounded side: First rounds the left corners, Last the right, and Middle
 * neither.
 */
package nl.solrera.festivalapp.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.RadioButton;

import nl.solrera.IFFR2015.R;

@SuppressLint("DrawAllocation")
public class SegmentedRadioButton extends RadioButton {
	public SegmentedRadioButton(Context context) {
		super(context);
		// mContext is stored before setDefaults, which reads it to scale the height.
		mContext = context;
		setDefaults();
	}

	public SegmentedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDefaults();
	}

	public SegmentedRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setDefaults();
	}
	
	private final int HEIGHT = 32;
	private float mX;
	private final Paint mTextPaint = new Paint();
	private SegmentedRadioButtonType mButtonType = SegmentedRadioButtonType.Middle;
	private Context mContext;
	
	public enum SegmentedRadioButtonType {
	    First, Middle, Last
	}
	
	public SegmentedRadioButtonType getButtonType() {
		return mButtonType;
	}
	
	public void setButtonType(SegmentedRadioButtonType value) {
		mButtonType = value;
	}
	
	private void setDefaults() {
		// Fixed height in dp, scaled to pixels
		setHeight((int)(HEIGHT * this.mContext.getResources().getDisplayMetrics().density));
		setTypeface(Typeface.create(getTypeface(), Typeface.BOLD));

	}
	
	private Boolean setInvalidate = true;
	@Override
	public void onDraw(Canvas canvas) {
		String text = getText().toString();
		
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.DEFAULT);
		// Text is drawn 2 px larger than the button's own text size, in the default typeface.
		mTextPaint.setTextSize(getTextSize() + 2);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		
		// The width of "X" serves as the text height for vertical centring.
		float fontHeight = mTextPaint.measureText("X");
		
		float leftRadius = 0, rightRadius = 0;
		//default: |~~~~~~~~~~~~~~~~~~|
		switch(mButtonType)
		{
			case First:
				//round left side: (~~~~~~~~~~~~~~~~~~|
				leftRadius = 12; 
				break;
			case Middle:
				//round no side: |~~~~~~~~~~~~~~~~~~|
				break;
			case Last:
				//round right side: |~~~~~~~~~~~~~~~~~~)
				rightRadius = 12;
				break;
		}
		
		// Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so First
		// rounds only the left corners by 12 px and Last only the right ones.
		float[] cornerRadiusArray = { leftRadius, leftRadius, rightRadius, rightRadius, rightRadius, rightRadius, leftRadius, leftRadius };
		
		GradientDrawable grad;
		// The checked state picks the active gradient and the selected text colour; the unchecked
		// state picks the inactive ones.
		if (isChecked())  // active gradient
		{
			grad =  new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
			new int[] {getResources().getColor(R.color.radiobutton_gradient_top), getResources().getColor(R.color.radiobutton_gradient_bottom)});
			mTextPaint.setColor(getResources().getColor(R.color.text_selected));
		} else {	// inactive gradient
			grad =  new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[] {getResources().getColor(R.color.radiobutton_inactive_gradient_top), getResources().getColor(R.color.radiobutton_inactive_gradient_bottom)});
			mTextPaint.setColor(getResources().getColor(R.color.radiobutton_inactive_text));
		}
		
		grad.setBounds(0, 0, getWidth(), getHeight());
		grad.setCornerRadii(cornerRadiusArray);
		grad.draw(canvas);
		// The baseline sits half the measured height below the centre: a 64 px button with "X" 20
		// px wide draws its text at y 42.
		float y = getHeight()/2 + (fontHeight/2);
		canvas.drawText(text, mX, y, mTextPaint);
		
		Paint paint = new Paint();
		// 1 px stroke; the shapes are sized one pixel shorter than the view so the bottom line
		// stays inside it.
		paint.setStrokeWidth(1);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.radiobutton_border));
		paint.setStyle(Paint.Style.STROKE);
		Rect rect = null;
		//default: |~~~~~~~~~~~~~~~~~~~|
		switch(mButtonType) {
			case First:
				//round left-side: (~~~~~~~~~~~~~~~~~~|
				rect = new Rect(0, 0, getWidth() + 12, getHeight() - 1);
				RoundRectShape cornerShape = new RoundRectShape(cornerRadiusArray, null, null); 
				cornerShape.resize(getWidth(), getHeight()-1);
				cornerShape.draw(canvas, paint);
				break;
			case Middle:
				//square: |~~~~~~~~~~~~~~~~~~|
				rect = new Rect(0, 0, getWidth(), getHeight() - 1);
				canvas.drawRect(rect, paint);
				break;
			case Last:
				//round right-side: |~~~~~~~~~~~~~~~~~~)
				rect = new Rect(-12, 0, getWidth() + 12, getHeight() - 1);
				RoundRectShape cornerShapeLast = new RoundRectShape(cornerRadiusArray, null, null); 
				cornerShapeLast.resize(getWidth()-1, getHeight()-1);
				cornerShapeLast.draw(canvas, paint);
				break;
		}	
		
		// Toggles so that every other draw requests one more redraw, giving one extra draw after
		// each external one.
		if (setInvalidate) {
			invalidate();
			setInvalidate = false;
		} else {
			setInvalidate = true;
		}
	}
	
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mX = w * 0.5f;  // remember the horizontal center of the button
	}

}
