/*
 * Maps pressed keys to commands. bindings pairs a key bit mask with a command value, both stored
 * as strings, and applyBindings posts the command for every bound key that is pressed, then lets
 * the menu overlay handle keys. The two slots in values hold UI text ids; applySlots shows them as
 * messages, and applyBindings uses them to decide whether a direction key acts at all.
 */
package mobile;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class KeyMap
{
    private int        index = -1;
	private boolean    dirty;
	private Hashtable  bindings;
	/**
	 * Slot 0 goes with keys 1 and 4, slot 1 with keys 2 and 8; -1 turns a slot off.
	 */
	private int[]      values = new int[2];
	private MenuList   overlay;

	public KeyMap()
	{
		this.bindings = new Hashtable();
		this.overlay = new MenuList();
	}

	public final void clear()
	{
		this.bindings.clear();
		this.overlay.reset();

		for (int i = 0; i < 2; i++) {
			this.values[i] = -1;
        }
    }

	public final void draw(Graphics graphics)
	{
		this.overlay.paint(graphics);
	}

	public final void applyBindings()
	{
		Enumeration keys = this.bindings.keys();

		while (keys.hasMoreElements())
		{
			int      key;
			// The Hashtable keys are the decimal mask strings written by bindKey.
			if (GameCanvas.isKeyPressed(key =  Integer.parseInt((String) keys.nextElement())))
			{
				int binding = this.lookupBinding(key);
				switch (key)
				{
                    case 1:
                    case 2:
                    case 4:
                    case 8:
						// Keys 1, 2, 4 and 8 do nothing while their slot is -1; when bound to -1
						// they post the kind of the overlay's selected item instead.
						if (this.values[key == 4 || key == 1 ? 0 : 1] == -1)
                        {
                            continue;
                        }

                        if (binding == -1)
                        {
                            MenuItem selected;
                            if ((selected = this.currentSelection()) == null)
                            {
                                continue;
                            }

							GameCanvas.postCommand(selected.kind);
                            continue;
                        }
                        // a bound direction falls through and posts its binding
                    default:
						GameCanvas.postCommand(binding);
                }
            }
        }

		this.overlay.handleKeys();
    }

	private int lookupBinding(int key)
	{
		String value;
		if ((value = (String)this.bindings.get(String.valueOf(key))) != null)
		{
			key = Integer.parseInt(value);
		} 
		else
		{
			key = -1;
		}

		return key;
    }

	public final void updateOverlay()
	{
		this.overlay.stop();
    }

	public final void applySlots()
	{
		for (int slot = 0; slot < 2; ++slot)
        {
			// Slot 0 checks the binding of key 1 and slot 1 that of key 2. Only slot 0 can be
			// cleared; otherwise the slot's text id is shown, -1 included.
			boolean unbound = this.lookupBinding(slot == 0 ? 1 : 2) == -1;
			MenuItem selected = this.currentSelection();
			if (unbound && selected == null && slot == 0)
            {
				GameCanvas.setMessage(slot, (String)null);
            }
            else
            {
				GameCanvas.setMessage(slot, GameCanvas.getUiText(this.values[slot]));
            }
        }
    }

	private MenuItem currentSelection()
	{
        return this.overlay != null ? this.overlay.getSelected() : null;
    }

	public final MenuList getOverlay()
	{
		return this.overlay;
    }

	public final boolean isDirty()
	{
		return this.dirty;
    }

	public final void setDirty(boolean dirty)
	{
		this.dirty = dirty;
    }

	public final int getIndex()
	{
		return this.index;
    }

	public final void setIndex(int index)
	{
		this.index = index;
    }

	public final void setValue(int slot, int value)
	{
		this.values[slot] = value;
    }

	public final void bindKey(int bit, int value)
	{
		// bit is a bit number, so bindKey(2, 7) maps mask 4 to command 7.
		bit = 1 << bit;
		this.bindings.put(String.valueOf(bit), String.valueOf(value));
    }
}
