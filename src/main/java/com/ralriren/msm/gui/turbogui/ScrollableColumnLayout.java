/*
 * Arranges the layout's widgets in a single column of equal rows. Only a window of visibleRows
 * widgets, starting at the scroll bar's element position, is shown, and the rest are hidden. A
 * scroll bar 14 units wide is kept against the right edge, and that width is taken from each
 * widget. The layout registers itself as the bar's position listener, so moving the bar reruns
 * doLayout. visibleRows must be set before the bar is installed because setScrollBar passes it on.
 */
package com.ralriren.msm.gui.turbogui;

import com.jme.math.Vector2f;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.scrollbar.ScrollBar;

/**
 * A fixed column layout with a scrollbar.
 * 
 */
public class ScrollableColumnLayout extends BaseLayout implements ScrollBar.IElementPositionChangedListener
{
  private int visibleRows = 1;

  private ScrollBar scrollBar = null;

  public ScrollableColumnLayout(int _visibleRows)
  {
    visibleRows = _visibleRows;

    // Runs doLayout through setScrollBar; this constructor sets no size of its own.
    initScrollBar();
  }

  public ScrollableColumnLayout(float _width, float _height, int _visibleRows)
  {
    super(_width, _height);
    visibleRows = _visibleRows;

    initScrollBar();
    setSize(_width, _height);
  }

  public ScrollableColumnLayout(Vector2f _position, float _width, float _height, float _padding, int _visibleRows)
  {
    super(_position, _width, _height, _padding);
    visibleRows = _visibleRows;

    initScrollBar();
    setSize(_width, _height);
  }

  private void initScrollBar()
  {
    scrollBar = new ScrollBar("layoutScrollBar");
    setScrollBar(scrollBar);
  }

  public void setSize(float _width, float _height)
  {
    super.setSize(_width, _height);

    if (scrollBar != null)
    {
      scrollBar.setSize(14.0f, _height);
      // Taking position as the centre, x = centre + width/2 - 7 puts the bar's 14-unit width flush
      // with the right edge.
      scrollBar.setPosition(new Vector2f(position.x + (_width * 0.5f) - 7.0f, position.y));
    }
  }

  public void doLayout()
  {
    if (scrollBar != null)
    {
      scrollBar.setNumberOfElements(widgets.size());
    }

    // Example: a height of 300 with 3 visible rows gives rows 100 high. With position.y at 0 the
    // top is 150, and the row centres fall at 100, 0 and -100. A yPadding of 0.05 leaves each
    // widget 100 - 15 = 85 high.
    float rowHeight = height / visibleRows;

    float realWidgetHeight = rowHeight - (height * yPadding);
    float realWidgetWidth = width - (width * xPadding) - 14.0f;

    float verticalRowOrigin = position.y + (height * 0.5f);

    float horizontalWidgetOrigin = position.x;

    int elementOffset = 0;

    if (scrollBar != null)
    {
      elementOffset = scrollBar.getElementPosition();
    }

    for (int i = 0; i < elementOffset; i++)
    {
      widgets.get(i).setVisible(false);
    }

    // Null entries are skipped but still take up a row.
    for (int i = elementOffset; i < elementOffset + visibleRows && i < widgets.size(); i++)
    {
      IResizableWidget widget = widgets.get(i);

      float verticalWidgetOrigin = verticalRowOrigin - (rowHeight * 0.5f);

      if (widget != null)
      {
        tempVec.set(widget.getPosition());
        tempVec.x = horizontalWidgetOrigin;
        tempVec.y = verticalWidgetOrigin;
        widget.setPosition(tempVec);

        widget.setSize(realWidgetWidth, realWidgetHeight);

        widget.setVisible(true);
      }

      verticalRowOrigin = verticalWidgetOrigin - (rowHeight * 0.5f);
    }

    for (int i = elementOffset + visibleRows; i < widgets.size(); i++)
    {
      widgets.get(i).setVisible(false);
    }

    if (scrollBar != null)
    {
      scrollBar.setSize(14.0f, height);
      scrollBar.setPosition(new Vector2f(position.x + (width * 0.5f) - 7.0f, position.y));
    }
  }

  /**
   * Scratch vector reused for every widget placement.
   */
  private Vector2f tempVec = new Vector2f();

  public ScrollBar getScrollBar()
  {
    return scrollBar;
  }

  public void setScrollBar(ScrollBar scrollBar)
  {
    if (this.scrollBar != null)
    {
      // Removes this layout as the old bar's listener so that bar no longer triggers layouts.
      this.scrollBar.setElementPositionChangedListener(null);
    }

    this.scrollBar = scrollBar;

    if (scrollBar != null)
    {
      scrollBar.setElementPositionChangedListener(this);
      scrollBar.setNumberOfElements(widgets.size());
      scrollBar.setNumberOfVisibleElements(visibleRows);
    }

    doLayout();
  }

  public void onElementPositionChanged(ScrollBar bar, int position)
  {
    doLayout();
  }
}
