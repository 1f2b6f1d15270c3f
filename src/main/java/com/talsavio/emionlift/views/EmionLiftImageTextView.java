/*
 * Compound row with an icon on the left and text on the right, inflated from its own layout into
 * this LinearLayout. The attribute constructors read itv_text and itv_icon before calling
 * initView, which applies them to the inflated views. The context-only constructor leaves both
 * null, so that row starts with no image and empty text until the setters are called.
 */
package com.talsavio.emionlift.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsavio.emionlift.R;

public class EmionLiftImageTextView extends LinearLayout {
	private ImageView imageLeft;
	private TextView textRight;
	/**
	 * xml布局中左边的图片
	 */
	private Drawable icon;
	/**
	 * xml布局中右边的文字信息
	 */
	private String text;

	public EmionLiftImageTextView(Context context) {
		super(context);
		initView(context);
	}

	public EmionLiftImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.EmionLiftImageTextView, 0, 0);
		text = ta.getString(R.styleable.EmionLiftImageTextView_itv_text);
		icon = ta.getDrawable(R.styleable.EmionLiftImageTextView_itv_icon);
		ta.recycle();
		initView(context);
	}

	public EmionLiftImageTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.EmionLiftImageTextView, defStyle, 0);
		text = ta.getString(R.styleable.EmionLiftImageTextView_itv_text);
		icon = ta.getDrawable(R.styleable.EmionLiftImageTextView_itv_icon);
		ta.recycle();
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.emion_lift_image_text_layout, this);
		imageLeft = findViewById(R.id.img_left);
		textRight = findViewById(R.id.text_right);
		imageLeft.setImageDrawable(icon);
		textRight.setText(text);
	}

	public void setImgLeft(int resid) {
		imageLeft.setImageResource(resid);
	}

	/**
	 * Resolves the string resource through this view's context before setting it.
	 */
	public void setTextRight(int resid) {
		Resources res = getContext().getResources();
		textRight.setText(res.getString(resid));
	}

	public void setTextRight(String text) {
		textRight.setText(text);
	}

	/**
	 * Returns the text shown now, whether it came from the XML attribute or from either setter.
	 */
	public String getTextRight() {
		return textRight.getText().toString();
	}

	/**
	 * INVISIBLE keeps the row's space in the layout, so hiding it does not move neighbouring
	 * views.
	 */
	public void hide() {
		textRight.setVisibility(View.INVISIBLE);
		imageLeft.setVisibility(View.INVISIBLE);
	}

	public void show() {
		textRight.setVisibility(View.VISIBLE);
		imageLeft.setVisibility(View.VISIBLE);
	}
}
