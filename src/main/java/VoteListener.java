/*
 * Handles commands on a list screen: the select command passes the selected index to app.vote, and
 * any other command goes to app.showMenu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class VoteListener implements CommandListener {
  Tics app;
  List list;

  VoteListener(Tics app, List list) {
    this.app = app;
    this.list = list;
  }

  public void commandAction(Command c, Displayable d) {
    if (c == List.SELECT_COMMAND) app.vote(list.getSelectedIndex());
    else app.showMenu();
  }
}
