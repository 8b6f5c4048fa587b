/*
 * Draws a vertical wheel of strings, with the selected one centred and the others smaller and
 * fainter the farther they are from the centre. Dragging accumulates an offset in mMoveLen that
 * shifts every item. Each time the offset passes half an item, the selection moves one step and
 * the offset shrinks by one item height, so the text stays under the finger. On release the offset
 * resets and the listener receives the selected string.
 */
package com.galtania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：选中项居中显示，上下拖动切换，松手后停在某一项并回调
 */
public class PickerView extends View {

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;//选中项的下标
    /**
     * Fixed at 40 dp, converted to pixels in the constructor.
     */
    private float mItemHeight;//每一项的高度（px）
    private float mLastDownY;
    private float mMoveLen = 0;//拖动中偏离选中项的距离
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = 40 * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        // Starts at the middle item: index 2 for 5 items, 2 for 4 items and 0 for an empty list.
        // The list itself is kept, and the listener is not called.
        mCurrentSelected = datas.size() / 2;
        invalidate();
    }

    public void setSelected(String text) {
        // Text not in the list is ignored and the selection stays as it was; the listener is not
        // called.
        int index = mDataList.indexOf(text);
        if (index >= 0) {
            mCurrentSelected = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mDataList.size(); i++) {
            // Items are placed one item height apart around the centre. Example: with a view 400
            // px high, items 100 px, selection 2 and offset 30, item 3 is drawn at 200 + 100 + 30
            // = 330.
            float y = centerY + (i - mCurrentSelected) * mItemHeight + mMoveLen;
            // Items lying more than one item height outside the view are skipped.
            if (y < -mItemHeight || y > getHeight() + mItemHeight) {
                continue;
            }
            //越靠近中间字越大越清楚
            float scale = Math.max(0f, 1 - Math.abs(y - centerY) / (getHeight() / 2f + mItemHeight));
            mPaint.setTextSize(mItemHeight * (0.4f + 0.3f * scale));
            mPaint.setAlpha((int) (80 + 175 * scale));
            // Subtracting half of descent plus ascent centres the glyphs vertically on y, because
            // ascent is negative.
            canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the last y is stored; the offset is built from the differences between
                // successive events.
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                //向下拖过半项则选中上一项，向上则选中下一项
                while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset snaps the selected item back to the centre. A
                // cancel reports the current selection just as a release does.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Returns true for every event, ACTION_DOWN included, so the rest of the gesture is
        // delivered to this view.
        return true;
    }
}
