package melrerio;

import common.UserPreferences;
import common.calendar.AlertInfo;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.MessageDialog;
import com.uvc.ui.TaskCallback;
import com.uvc.utils.CSVParser;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

class ImportWorker implements TaskCallback {
    int importedCount;
    int skippedCount;
    final String dateFormat;
    final AbstractApplication application;
    final File[] files;
    final CalendarImportDialog dialog;
    final GlobalPoolInterface globalPool;
    final int userCode;
    final int folderCode;
    final RefreshScreenInterface refreshScreen;
    boolean aborted;
    final CalendarTransfer importer;

    ImportWorker(CalendarTransfer calendarTransfer, String dateFormat, AbstractApplication abstractApplication, File[] files, CalendarImportDialog calendarImportDialog, GlobalPoolInterface globalPoolInterface, int userCode, int folderCode, RefreshScreenInterface refreshScreenInterface) {
        this.importer = calendarTransfer;
        this.dateFormat = dateFormat;
        this.application = abstractApplication;
        this.files = files;
        this.dialog = calendarImportDialog;
        this.globalPool = globalPoolInterface;
        this.userCode = userCode;
        this.folderCode = folderCode;
        this.refreshScreen = refreshScreenInterface;
        this.aborted = false;
        this.importedCount = 0;
        this.skippedCount = 0;
    }

    @Override
    public void run() {
        int load = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.dateFormat);
        UserPreferences userPreferences = (UserPreferences) this.application.getUserPreferenceData();
        for (File file : this.files) {
            if (this.dialog.isStopRequested() || this.globalPool.isDisconnected()) {
                break;
            }
            FileInputStream fileInputStream = this.importer.openInputStream(file);
            if (fileInputStream != null) {
                boolean isCsv = file.getName().toLowerCase().endsWith(".csv");
                CSVParser csvParser = new CSVParser();
                EntryDataLoader entryDataLoader = new EntryDataLoader(this.application);
                AppointmentData appointmentData = entryDataLoader.data;
                AppointmentDetailRecord appointmentDetailRecord = entryDataLoader.details;
                AlertInfo alertInfo = entryDataLoader.alert;
                appointmentData.userCode = this.userCode;
                appointmentData.folderCode = this.folderCode;
                RemoteProcedureInterface existsQuery = this.globalPool.getRemoteProcedure("GV_AppointmentExists_380", 4, null);
                RemoteProcedureInterface appointmentTransaction = this.globalPool.getRemoteProcedure("GV_Appointment_Trx_810", appointmentData.getNumFields() + 1 + appointmentDetailRecord.getNumFields() + alertInfo.getNumFields(), null);
                appointmentTransaction.setShowWarningMessage(false);
                this.aborted = false;
                try {
                    // CSV files must start with a valid header line
                    if (isCsv) {
                        String headerLine = NetworkUtils.readLine(this.importer.reader, 1000000);
                        if (headerLine == null || csvParser.parseHeader(headerLine) == 0) {
                            this.aborted = true;
                        }
                    }
                } catch (Throwable ex) {
                    UVCLogger.log(ex, "Calendar doImport: " + ex, false);
                    this.aborted = true;
                }
                if (this.aborted) {
                    this.dialog.showImportProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Invalid_Header._Import_failed."), load, this.importedCount + this.skippedCount);
                } else {
                    this.dialog.showImportProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_in_progress._Please_wait..."), load, this.importedCount + this.skippedCount);
                }
                while (!this.aborted) {
                    if (this.dialog.isStopRequested()) {
                        this.dialog.showImportProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_cancelled..."), 0, this.importedCount + this.skippedCount);
                        break;
                    }
                    String message = null;
                    ArrayList errors = new ArrayList(1);
                    try {
                        if (isCsv) {
                            if (!this.importer.readCsvEvent(entryDataLoader, this.userCode, csvParser, simpleDateFormat, this.dateFormat, errors, this.application)) {
                                break;
                            }
                            if (errors.size() > 0) {
                                message = errors.get(0).toString();
                            }
                        } else if (!this.importer.readVEvent(entryDataLoader, this.userCode, this.application)) {
                            break;
                        }
                        existsQuery.setParamValue(0, appointmentData.startDate, false);
                        existsQuery.setParamValue(1, appointmentData.endDate, false);
                        existsQuery.setParamValue(2, appointmentData.subject);
                        existsQuery.setParamValue(3, this.userCode);
                        existsQuery.executeQuery(true);
                        if (existsQuery.moveNext()) {
                            message = this.importer.bundle.getString("Appointment_exists:") + ' ' + appointmentData.subject;
                            this.skippedCount++;
                        } else if (!userPreferences.checkAvailableSpace(8, this.userCode, true, true)) {
                            break;
                        } else {
                            appointmentTransaction.setParamValue(0, (short) 0);
                            appointmentData.setParamValues(appointmentTransaction, 1);
                            appointmentDetailRecord.setParamValues(appointmentTransaction, 1 + appointmentData.getNumFields());
                            alertInfo.setParamValues(appointmentTransaction, 1 + appointmentData.getNumFields() + appointmentDetailRecord.getNumFields());
                            if (appointmentTransaction.executeSql(2) != 0) {
                                message = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_failed_for:") + ' ' + appointmentData.subject;
                            } else {
                                userPreferences.updateSpaceUsage(8, this.userCode, false);
                                this.importedCount++;
                            }
                        }
                    } catch (Throwable ex) {
                        UVCLogger.log(ex, "Calendar doImport: " + ex, false);
                        if (errors.size() > 0) {
                            message = errors.get(0).toString();
                        }
                        if (message == null) {
                            message = this.importer.bundle.getString("Exception_in_appointment_entry:") + ' ' + appointmentData.subject;
                        }
                    }
                    try {
                        this.dialog.showImportProgress(message, (int) (load + (file.length() - ((long) fileInputStream.available()))), this.importedCount + this.skippedCount);
                    } catch (Throwable ex) {
                        // Progress reporting failures are ignored
                    }
                }
                load = (int) (((long) load) + file.length());
                this.importer.closeReader();
                existsQuery.close();
                appointmentTransaction.close();
            } else {
                load = (int) (((long) load) + file.length());
                this.dialog.showImportProgress("Failed to open file: " + file.getName(), load, this.importedCount + this.skippedCount);
            }
        }
    }

    @Override
    public void runSwingUpdate() {
        if (!this.aborted) {
            MessageDialog.showMessage(this.dialog, Integer.toString(this.skippedCount) + ' ' + this.importer.bundle.getString("Entries_Skipped_(Appointment_exists)") + '\n' + Integer.toString(this.importedCount) + ' ' + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Entries_Imported_Successfully..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
            this.refreshScreen.refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
        }
        this.dialog.setImportRunning(false, 0);
    }
}
