/*
 * Keeps an in-memory, time-stamped log of the last 100 messages and shows it on an LCDUI form. The
 * form's commands view the log through user-set filters, clear it, delete the "debug" record
 * store, or edit the filters in a text box. All state is static and shared by every call. The
 * static initializer builds the form and commands and registers a fresh instance as their
 * listener, and the filter text box reports back to that same instance through setFilterCommand.
 */
package mobile;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public final class DebugLog implements CommandListener
{
	/**
	 * Each entry is an Object[] of the message and its time as a Long; filters is the parsed
	 * filter list, and an empty list lets everything pass.
	 */
	private static Vector   entries;
	private static String[] filters;
	private static Form     form;
	private static Command  viewCommand;
	private static Command  clearCommand;
	private static Command  clearStoredCommand;
	private static Command  filterCommand;
	private static Command  setFilterCommand;

    static
	{
        new StringBuffer();
		entries   = new Vector();
		filters = new String[0];
		form = new Form("Debug log");
		form.addCommand(viewCommand = new Command("View", Command.SCREEN, 1));
		form.addCommand(clearCommand = new Command("Clear", Command.SCREEN, 2));
		form.addCommand(clearStoredCommand = new Command("Clear RMS", Command.SCREEN, 3));
		form.addCommand(filterCommand = new Command("Filter", Command.SCREEN, 4));
		setFilterCommand = new Command("OK", Command.OK, 1);
		form.setCommandListener(new DebugLog());
    }

	/**
	 * Prints the message to standard output and stores the entry; past 100 entries the oldest is
	 * dropped.
	 */
	public static void log(String message)
	{
		System.out.println(formatTime(System.currentTimeMillis()) + "> " + message);
		entries.addElement(new Object[]{message, new Long(System.currentTimeMillis())});
        if (entries.size() > 100)
		{
			entries.removeElementAt(0);
        }
    }

	/**
	 * Pads the millisecond count to 10 digits and shows four digits, a dot, then two more,
	 * dropping the last two: 1234567890123 gives "6789.01".
	 */
	private static String formatTime(long millis)
	{
		String digits;
		int     length = (digits = String.valueOf(millis)).length();

        for (int i = length; i < 10; ++i)
        {
            digits = "0" + digits;
        }

		return digits.substring(digits.length() - 8, digits.length() - 4) + "." + digits.substring(digits.length() - 4, digits.length() - 2);
    }

	/**
	 * Filters are tried in order and the first decision wins: "-p" rejects messages starting with
	 * p, "?s" accepts messages containing s, and a plain p accepts messages starting with p. If
	 * none decided, the message passes only when every filter was a "-" filter. With "-net, ai",
	 * "ai go" passes while "net up" and "ui" fail.
	 */
	private static boolean matchesFilter(String message)
	{
        if (filters.length == 0)
		{
            return true;
        } 
		else
		{
            int includeCount = 0;

			for (int i = 0; i < filters.length; ++i) {
                if (filters[i].startsWith("-")) {
					if (message.startsWith(filters[i].substring(1))) {
                        return false;
                    }
				} else {
					if (filters[i].startsWith("?")) {
                        if (message.indexOf(filters[i].substring(1)) >= 0) {
                            return true;
                        }
					} else if (message.startsWith(filters[i])) {
                        return true;
                    }

                    ++includeCount;
                }
            }

            if (includeCount == 0)
			{
                return true;
            } 
			else 
			{
                return false;
            }
        }
    }

	public final void commandAction(Command command, Displayable displayable)
	{
        // A null command clears the current screen.
        if (command == null)
		{
			Display.getDisplay(GameCanvas.midlet).setCurrent((Displayable)null);
        } 
		else
        {
            // Each command starts from an empty form.
            while (form.size() > 0) {
                form.delete(0);
            }

            if (command == viewCommand)
            {
                String output = "";
                int     skip   = 0;
                // Only the newest 100 entries are listed.
                if (entries.size() > 100)
				{
					skip = entries.size() - 100;
                }

                Enumeration elements = entries.elements();

                while (elements.hasMoreElements())
                {
                    if (skip > 0)
                    {
                        --skip;
                    }
					else
                    {
                        Object[] entry;
                        // Uses the time stored with the entry, not the time of viewing.
                        String   line = formatTime(((Long)(entry = (Object[])elements.nextElement())[1]).longValue()) + "> " + entry[0].toString() + "\n";
                        if (matchesFilter(entry[0].toString()))
                        {
                            output = output + line;
                        }
                    }
                }

				form.append(output);
			} 
			else if (command == clearCommand)
            {
				form.append("Debug log cleared!");
				// Replaces the list rather than clearing it; the filters are kept.
				entries = new Vector();
			} 
			else if (command == clearStoredCommand)
            {
				form.append("Debug log in RMS cleared!");

                try {
					// Failures, such as a store that does not exist, are ignored.
					RecordStore.deleteRecordStore("debug");
                } catch (Exception e) {
                }
			} 
			else if (command == filterCommand)
            {
                // Joins the current filters with ", " so the box shows them in the same form it
                // accepts.
                String   current = "";
                if (filters.length > 0)
                {
                    current = filters[0];
                    for (int i = 1; i < filters.length; ++i)
                    {
                        current = current + ", " + filters[i];
                    }
                }
                // The box holds at most 100 characters, with constraint 0 (TextField.ANY).
                TextBox  box;
                (box = new TextBox("Set log filters", current, 100, 0)).addCommand(setFilterCommand);
				box.setCommandListener(this);
				Display.getDisplay(GameCanvas.midlet).setCurrent(box);
			} 
			else if (command == setFilterCommand)
            {
                TextBox  box = (TextBox)displayable;
                String input;
				if ((input = box.getString().trim()).length() <= 0) {
					filters = new String[0];
				} else {
					Vector parts = new Vector();

					int end;
					// Splits on commas and trims each part, so "net, ?err" gives "net" and "?err";
					// empty parts between commas are kept as empty strings.
					for (int start = 0; start < input.length(); start = end + 1) {
						end = input.indexOf(',', start);
						if (end == -1) {
							end = input.length();
						}

						parts.addElement(input.substring(start, end).trim());
					}

					int index = 0;
					filters = new String[parts.size()];
					Enumeration elements = parts.elements();

					while (elements.hasMoreElements()) {
						filters[index++] = (String)elements.nextElement();
					}
				}

				// Clears the current screen once the filters are set.
				Display.getDisplay(GameCanvas.midlet).setCurrent((Displayable)null);
            }
        }
    }
}
