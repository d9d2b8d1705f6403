/*
 * Fills in the participant text and a plain-text notes preview for a hovered planner event, then
 * prompts the tooltip to show again. run loads participants only when connected, the event has
 * participants and extraText is unset. It loads notes only when the event has notes not yet
 * fetched. Both results are cached on the event, so later hovers skip the queries. runSwingUpdate
 * drops the event from the hover queue and re-triggers the tooltip if the event is still hovered
 * and has non-empty notes.
 */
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

    ToolTipLoader(MelreRioPanel owner, PlannerEvent appointment, MouseEvent mouseEvent)
    {
        this.owner = owner;
        this.appointment = appointment;
        this.mouseEvent = mouseEvent;
        textPane = new JTextPane();
        htmlRenderer = new HtmlTextConverter();
    }

    @Override
    public void run()
    {
        if(!owner.globalPool.isDisconnected() && appointment.getParticipantCount() != 0 && appointment.extraText == null)
        {
            UserInfoData messengerUsers[] = owner.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLISTSTATIC);
            // The current user comes first, followed by the messenger's static user list, as the
            // user list given to loadParticipants.
            UserInfoData users[] = new UserInfoData[messengerUsers.length + 1];
            users[0] = owner.getMyUserInfo();
            System.arraycopy(messengerUsers, 0, users, 1, messengerUsers.length);
            ArrayList participants = EventQuery.loadParticipants(owner.globalPool, true, appointment.getId(), appointment.getUserCode(), users);
            appointment.extraText = EventQuery.formatParticipants(EventQuery.filterParticipants(null, participants, 0, appointment.getUserCode(), false, false, 0), appointment.getUserCode());
        }
        if(appointment.hasNotes && appointment.notes == null)
        {
            EntryDataLoader loader = new EntryDataLoader(owner.application, true);
            loader.load(appointment.getId(), appointment.getUserCode(), appointment.getFolderCode());
            String s = loader.data.notes;
            if(s != null)
            {
                // fragments starting with <body need an <html> root to be parsed
                if(s.length() > 10 && s.substring(0, "<body".length()).equalsIgnoreCase("<body"))
                    s = "<html>" + s;
                appointment.notes = htmlRenderer.toPlainText(s, "", textPane);
                // For example, 250 characters of plain text keep the first 100, then carriage
                // returns and line feeds become spaces.
                if(appointment.notes.length() > 100)
                    appointment.notes = appointment.notes.substring(0, 100);
                appointment.notes = appointment.notes.replace('\r', ' ');
                appointment.notes = appointment.notes.replace('\n', ' ');
            }
            // An empty string marks the notes as fetched, so a later hover does not load them
            // again.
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
            // The shared manager is switched off and on, and the stored mouse event is then passed
            // to mouseMoved so it handles the hover afresh with the new notes.
            ToolTipManager.sharedInstance().setEnabled(false);
            ToolTipManager.sharedInstance().setEnabled(true);
            ToolTipManager.sharedInstance().mouseMoved(mouseEvent);
        }
    }
}
