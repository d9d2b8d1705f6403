package melrerio;

import com.uvc.data.UserInfoData;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.ui.TaskCallback;
import com.uvc.ui.text.HtmlTextConverter;

import common.EventQuery;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.ToolTipManager;

class ToolTipLoader
    implements
        TaskCallback
{
    JTextPane textPane;
    HtmlTextConverter htmlRenderer;
    final PlannerEvent appointment;
    final MouseEvent mouseEvent;
    final MelreRioPanel owner;

    ToolTipLoader(MelreRioPanel dayplannerpanel, PlannerEvent dayplannerevent, MouseEvent mouseevent)
    {
        owner = dayplannerpanel;
        appointment = dayplannerevent;
        mouseEvent = mouseevent;
        textPane = new JTextPane();
        htmlRenderer = new HtmlTextConverter();
    }

    @Override
    public void run()
    {
        if(!owner.globalPool.isDisconnected() && appointment.getParticipantCount() != 0 && appointment.extraText == null)
        {
            UserInfoData auserinfodata[] = owner.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLISTSTATIC);
            UserInfoData auserinfodata1[] = new UserInfoData[auserinfodata.length + 1];
            auserinfodata1[0] = owner.getMyUserInfo();
            System.arraycopy(auserinfodata, 0, auserinfodata1, 1, auserinfodata.length);
            ArrayList arraylist = EventQuery.loadParticipants(owner.globalPool, true, appointment.getId(), appointment.getUserCode(), auserinfodata1);
            appointment.extraText = EventQuery.formatParticipants(EventQuery.filterParticipants(null, arraylist, 0, appointment.getUserCode(), false, false, 0), appointment.getUserCode());
        }
        if(appointment.hasNotes && appointment.notes == null)
        {
            EntryDataLoader entrydataloader = new EntryDataLoader(owner.application, true);
            entrydataloader.load(appointment.getId(), appointment.getUserCode(), appointment.getFolderCode());
            String s = "";
            s = entrydataloader.data.notes;
            if(s != null)
            {
                // fragments starting with <body need an <html> root to be parsed
                if(s.length() > 10 && s.substring(0, "<body".length()).equalsIgnoreCase("<body"))
                    s = "<html>" + s;
                appointment.notes = htmlRenderer.toPlainText(s, "", textPane);
                if(appointment.notes.length() > 100)
                    appointment.notes = appointment.notes.substring(0, 100);
                appointment.notes = appointment.notes.replace('\r', ' ');
                appointment.notes = appointment.notes.replace('\n', ' ');
            }
            if(appointment.notes == null)
                appointment.notes = "";
        }
    }

    @Override
    public void runSwingUpdate()
    {
        owner.hoverQueue.remove(appointment);
        if(owner.hoveredItem == appointment && appointment.notes != null && appointment.notes.length() != 0)
        {
            ToolTipManager.sharedInstance().setEnabled(false);
            ToolTipManager.sharedInstance().setEnabled(true);
            ToolTipManager.sharedInstance().mouseMoved(mouseEvent);
        }
    }
}
