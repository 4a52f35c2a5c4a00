package com.mirodor.classmate.teachercorrect.ui.answer.handwrite.api;

import android.graphics.Canvas;

/**
 * 	笔画接口
 */
public abstract interface Stroke
{

	/**
	 * 支持渲染
	 * @param canvas	画布
	 */
	void draw(Canvas canvas);

	/**
	 * 支持移动
	 * @param x	x坐标
	 * @param y 	y坐标
	 */
	void moveTo(float x, float y);
}
