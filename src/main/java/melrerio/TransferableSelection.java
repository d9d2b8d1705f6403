/*
 * Carries one dragged appointment out of a calendar table, offering it as this object for in-JVM
 * drops, as a VEVENT text/calendar stream, as a list holding one .ics file, or as the item's
 * string. The file list is built once on first request and cached in files. On macOS the
 * exportIcsFile call is deferred until the drag exits (writeStubFile), and useTempFile marks it as
 * pending. When the drag ends, flushFiles hands the files to handleFiles unless that export is
 * still pending, and then the source table's drag state is cleared.
 */
package melrerio;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.dnd.DragSourceTransferable;
import com.uvc.utils.FileUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

class TransferableSelection extends DragSourceTransferable {
    static final DataFlavor localFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "DragNode");
    private static DataFlavor calendarFlavor;
    private static final DataFlavor[] flavors;
    
    static {
        // If the text/calendar flavor cannot be built it stays null, and the flavors array then
        // holds a null entry that no equals check matches.
        try {
            calendarFlavor = new DataFlavor("text/calendar");
        } catch (Throwable t) {
            calendarFlavor = null;
        }
        flavors = new DataFlavor[] {localFlavor, DataFlavor.javaFileListFlavor, calendarFlavor, DataFlavor.stringFlavor};    
    }

    PlannerController owner;
    
    AppointmentCell source;
    JTable table;
    int startColumn, endColumn;
    int lastColumn, firstColumn;
    int startRow, endRow;
    private ArrayList files = null;
    
    TransferableSelection(AbstractApplication application, AppointmentCell source, PlannerController owner, JTable table) {
        super(application);
        this.source = source;
        this.table = table;
        this.owner = owner;
    }

    public void dragDropEnd(DragSourceDropEvent event) {
        super.dragDropEnd(event);
        flushFiles();
        if (table instanceof CalendarTable) {
            final CalendarTable table = (CalendarTable)this.table;
            table.clearDragState();
        }
        else if (this.table instanceof MelreRioTable) {
            MelreRioTable table = (MelreRioTable)this.table;
            table.resetDrag();
        }
    }
    
    void flushFiles() {
        // Skips when no file list was ever requested, or when the macOS export is still pending
        // because the drag never exited.
        if (files == null || useTempFile) {
            return;
        }
        handleFiles((File[])files.toArray(new File[files.size()]));
    }
    
    boolean useTempFile = false;
    
    public void dragExit(DragSourceEvent event) {
        writeStubFile();
        super.dragExit(event);
    }
    
    void writeStubFile() {
        // Exports at most once: the flag is cleared first, so later exits do nothing.
        if (files != null && !files.isEmpty() && useTempFile) {
            useTempFile = false;
            UVCLogger.log("Creating file for Stub");
            MelreRioPanel.exportIcsFile(application, source.item, FileUtils.getTempDirectory());
        }
    }

    List getFiles() {
        return files;
    }
    
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if(flavor.equals(localFlavor)) {
            return this;
        }
        else if (flavor.equals(calendarFlavor)) {
            String result = CalendarTransfer.buildVEvent(application, source.item.getFolderCode(), source.item.getUserCode(),
                    source.item.getId(), null, null);
            // getBytes encodes with the platform default charset.
            return new ByteArrayInputStream(result.getBytes());
        }
        else if(flavor.equals(DataFlavor.javaFileListFlavor)) {
            // Built on the first request; later requests return the same list.
            if (files == null) {
                files = new ArrayList();
                if (SystemUtils.isMacOS()) {
                    files.add(MelreRioPanel.getIcsFile(source.item,
                            FileUtils.getTempDirectory()));
                    useTempFile = true;
                } else {
                    files.add(MelreRioPanel.exportIcsFile(application,
                            source.item, FileUtils.getTempDirectory()));
                }
            }
            return files;
        }
        else if(flavor.equals(DataFlavor.stringFlavor)) {
            return source.item.toString();
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (int i=0; i< flavors.length; i++) {
            if(flavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the list of transferable DataFlavor objects supported by this object.
     * @return The list of transferable DataFlavor objects supported by this object.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

}
