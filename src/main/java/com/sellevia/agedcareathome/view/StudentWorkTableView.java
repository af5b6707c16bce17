/*
 * setData stores the rows and the column count, then asks for a new measure and draw. onMeasure
 * turns every cell title into a wrapped StaticLayout and records each row's height, and onDraw
 * only paints from those cached lists. The lists are rebuilt on every measure, so a draw shows the
 * data as of the last measure. The width is taken from the spec size whatever its mode.
 */
package com.sellevia.agedcareathome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sellevia.agedcareathome.data.model.TableListModel;
import com.sellevia.agedcareathome.data.model.TableTitleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a table: each TableListModel is a row and each of its TableTitleModel a cell. The first
 * row is the header (bold, shaded). Columns share the width equally (the column count is the
 * longest row's); cell text wraps, and a row is as tall as its tallest cell.
 */
public class StudentWorkTableView extends View {

    private List<TableListModel> rows = new ArrayList<>();
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint headerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private Paint headerBackground = new Paint();
    private int padding;
    /**
     * One StaticLayout per cell, built at the current column width; its outer index matches rows
     * and rowHeights.
     */
    private List<List<StaticLayout>> cellLayouts = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();
    /**
     * The longest row's cell count; 0 means nothing is measured or drawn.
     */
    private int columns;

    public StudentWorkTableView(Context context) {
        this(context, null);
    }

    public StudentWorkTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#333333"));
        headerPaint.setTextSize(textSize);
        headerPaint.setColor(Color.parseColor("#333333"));
        headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        linePaint.setColor(Color.parseColor("#CCCCCC"));
        linePaint.setStrokeWidth(1);
        headerBackground.setColor(Color.parseColor("#F2F2F2"));
        // 6 dp on each side of every cell's text, and above and below each row's tallest text.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    /**
     * A null list, or rows with a null tableList, draw as empty.
     */
    public void setData(List<TableListModel> data) {
        // The given list is kept, not copied.
        rows = data == null ? new ArrayList<>() : data;
        columns = 0;
        // A null tableList adds no columns, but its row is still measured as an empty band
        // 2*padding tall.
        for (TableListModel row : rows) {
            if (row.getTableList() != null) {
                columns = Math.max(columns, row.getTableList().size());
            }
        }
        // requestLayout is needed because row heights depend on the data; invalidate repaints even
        // when the size stays the same.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cellLayouts.clear();
        rowHeights.clear();
        int height = 0;
        if (columns > 0 && width > 0) {
            // Example: width 720, 3 columns, padding 12 gives 240 - 24 = 216 per text. Math.max
            // keeps the width at least 1 when the columns are narrower than the padding.
            int textWidth = Math.max(1, width / columns - 2 * padding);
            for (int r = 0; r < rows.size(); r++) {
                List<StaticLayout> cells = new ArrayList<>();
                int rowHeight = 0;
                List<TableTitleModel> list = rows.get(r).getTableList();
                for (int c = 0; list != null && c < list.size(); c++) {
                    String text = list.get(c).getTitle() == null ? "" : list.get(c).getTitle();
                    // Row 0 uses the bold header paint. Text wraps at textWidth, centred, with
                    // line spacing multiplier 1, no extra spacing and no font padding.
                    StaticLayout layout = new StaticLayout(text, r == 0 ? headerPaint : textPaint, textWidth,
                            Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                    cells.add(layout);
                    rowHeight = Math.max(rowHeight, layout.getHeight());
                }
                // Example: tallest cell text 76 px and padding 12 give a row 100 px tall.
                rowHeight += 2 * padding;
                cellLayouts.add(cells);
                rowHeights.add(rowHeight);
                height += rowHeight;
            }
            // One extra pixel so the bottom border, drawn at the total row height, stays inside
            // the view.
            height += 1;
        }
        // With no columns or zero width, the height asked for is 0 before resolveSize.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (columns == 0) {
            return;
        }
        // One pixel is taken off so the last vertical line, at columns * cellWidth, falls on
        // getWidth() - 1. Example: width 721 and 3 columns give lines at 0, 240, 480 and 720.
        float cellWidth = (float) (getWidth() - 1) / columns;
        int top = 0;
        for (int r = 0; r < cellLayouts.size(); r++) {
            int rowHeight = rowHeights.get(r);
            if (r == 0) {
                // Shades only the first row, from 0 to its height, before its text is drawn over
                // it.
                canvas.drawRect(0, 0, getWidth() - 1, rowHeight, headerBackground);
            }
            // Top border of each row; the line after the loop closes off the last row.
            canvas.drawLine(0, top, getWidth() - 1, top, linePaint);
            List<StaticLayout> cells = cellLayouts.get(r);
            for (int c = 0; c < cells.size(); c++) {
                StaticLayout layout = cells.get(c);
                canvas.save();
                // Text starts padding in from the cell's left edge and is centred vertically: a
                // 100 px row with 76 px of text is offset 12. ALIGN_CENTER handles the horizontal
                // centring within the text width.
                canvas.translate(c * cellWidth + padding, top + (rowHeight - layout.getHeight()) / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
            top += rowHeight;
        }
        canvas.drawLine(0, top, getWidth() - 1, top, linePaint);
        // Draws columns + 1 vertical lines from the top to the bottom of the last row, so a row
        // with fewer cells still shows every column line.
        for (int c = 0; c <= columns; c++) {
            canvas.drawLine(c * cellWidth, 0, c * cellWidth, top, linePaint);
        }
    }
}
