// Stand-in for the vendor framework's drag source base (com.uvc UI toolkit): starts the drag, tracks cursors, publishes the drag object.
package com.uvc.gui.dnd;

import com.uvc.core.AbstractApplication;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.image.BufferedImage;
import java.io.File;

public abstract class DragSourceTransferable
  implements Transferable, DragSourceListener
{
  protected AbstractApplication application;
  private DragSourceContext context;
  private Cursor cursor;
  
  public DragSourceTransferable(AbstractApplication application)
  {
    this.application = application;
  }
  
  public void startDrag(DragGestureEvent dge, Component source, BufferedImage image, Point offset, Cursor cursor, Object glassPaneParent)
  {
    this.cursor = cursor;
    if (this.application != null) {
      this.application.setDragObject(this);
    }
    if ((image != null) && (DragSource.isDragImageSupported())) {
      dge.startDrag(cursor, image, offset == null ? new Point(0, 0) : offset, this, this);
    } else {
      dge.startDrag(cursor, this, this);
    }
  }
  
  public void setDragCursor(Cursor cursor)
  {
    this.cursor = cursor;
    if (this.context != null) {
      this.context.setCursor(cursor);
    }
  }
  
  public void handleFiles(File[] files)
  {
    for (int i = 0; i < files.length; i++) {
      if (files[i] != null) {
        files[i].deleteOnExit();
      }
    }
  }
  
  public void dragEnter(DragSourceDragEvent e)
  {
    this.context = e.getDragSourceContext();
    if (this.cursor != null) {
      this.context.setCursor(this.cursor);
    }
  }
  
  public void dragOver(DragSourceDragEvent e)
  {
    this.context = e.getDragSourceContext();
  }
  
  public void dropActionChanged(DragSourceDragEvent e)
  {
    this.context = e.getDragSourceContext();
  }
  
  public void dragExit(DragSourceEvent e)
  {
    this.context = e.getDragSourceContext();
    this.context.setCursor(null);
  }
  
  public void dragDropEnd(DragSourceDropEvent e)
  {
    this.context = null;
    this.cursor = null;
    if ((this.application != null) && (this.application.getDragObject() == this)) {
      this.application.setDragObject(null);
    }
  }
}
