/*
 * Collects the player's name in a text field and returns to the canvas menu when OK is pressed. An
 * empty entry falls back to "Player", which is also what getName returns before OK is ever
 * pressed. The high-score code reads the name through getName.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm extends Form implements CommandListener
{
	private String name;

	private Command okCommand;
	private Display display;
	private BalloonCanvas canvas;
	private TextField nameField;

	public NameEntryForm(Display display, BalloonCanvas canvas)
	{
		super(Strings.getString(Strings.STR_HIGHSCORES));

		this.display = display;
		this.canvas = canvas;

		setCommandListener(this);

		name = "Player";

		// 11 is the largest number of characters the field accepts.
		nameField = new TextField(Strings.getString(Strings.STR_INPUTNAME) + ":", "", 11,
				TextField.ANY);
		append(nameField);

		nameField.setString("");

		// OK command
		okCommand = new Command(Strings.getString(Strings.STR_OK), Command.OK, 1);
		addCommand(okCommand);
	}

	// handle user events
	public final void commandAction(Command com, Displayable disp)
	{
		if (com == okCommand)
		{
			name = nameField.getString();

			if (name.length() == 0)
			{
				name = "Player";
			}
			// The menu is shown first, and then the canvas replaces this form as the current
			// screen.
			canvas.showMenu();
			display.setCurrent(canvas);
		}
	}

	public final String getName()
	{
		return name;
	}
}
