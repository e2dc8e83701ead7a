/**
 * Holds the game's display texts in a single table row and returns them by index, with the STR_
 * constants naming each position. Each constant must equal the position of its text in the row, so
 * inserting a text shifts every later id and the constants have to be renumbered together.
 */
public final class Strings
{
	/**
	 * The outer array holds just one row, and getString always reads row 0, so adding another row
	 * changes nothing that getString returns.
	 */
	private static final String[][]	table			=
													// L1
													{
													// L1
			{
			// 0
			"Resume",
			// 1
			"New game",
			// 2
			"High scores",
			// 3
			"Game controls",
			// 4
			"How to play",
			// 5
			"Credits",
			// 6
			"Quit",
			// 7
			"Loading, please wait...",
			// 8
			"Presents",
			// 9
			"Level",
			// 10
			"Game Over",
			// 11
			"You Win",
			// 12
			"Level Completed",
			// 13
			"Press 5 to Start",
			// 14
			"Controls",
			// 15
			"Keys",
			// 16
			"Actions",
			// 17
			"Move up",
			// 18
			"Move down",
			// 19
			"Move left",
			// 20
			"Move right",
			// 21
			"Select or Fire",
			// 22
			"Menu",
			// 23
			"Pause",
			// 24
			"Paused",
			// 25
			"Enter your name",
			// 26
			"OK",
			// 27
			"Actions",
			// 28
			"Score",
			// 29
			"Sound On",
			// 30
			"Sound Off",
			// 31
			"Music On",
			// 32
			"Music Off",
			// 33
			"Highscore",
			// 34
			"Drive the balloon to the destination by avoiding the fatal traps. \nDon't forget to collect the goodies for your score!\n" },
													};

	public static final int			STR_RESUME		= 0;
	public static final int			STR_NEWGAME		= 1;
	public static final int			STR_HIGHSCORES	= 2;
	public static final int			STR_GAMECONTROLS= 3;
	public static final int			STR_HOWTOPLAY	= 4;
	public static final int			STR_CREDITS		= 5;
	public static final int			STR_QUIT		= 6;
	public static final int			STR_LOADING		= 7;
	public static final int			STR_PRESENTS	= 8;
	public static final int			STR_LEVEL		= 9;
	public static final int			STR_GAMEOVER	= 10;
	public static final int			STR_YOUWIN		= 11;
	public static final int			STR_LEVELDONE	= 12;
	public static final int			STR_PRESS5START	= 13;
	public static final int			STR_CONTROLS	= 14;
	public static final int			STR_KEYS		= 15;
	public static final int			STR_ACTIONS		= 16;
	public static final int			STR_UP			= 17;
	public static final int			STR_DOWN		= 18;
	public static final int			STR_LEFT		= 19;
	public static final int			STR_RIGHT		= 20;
	public static final int			STR_FIRE		= 21;
	public static final int			STR_MENU		= 22;
	public static final int			STR_PAUSE		= 23;
	public static final int			STR_PAUSED		= 24;
	public static final int			STR_INPUTNAME	= 25;
	public static final int			STR_OK			= 26;
	/**
	 * Index 27 holds "Actions", the same text as index 16, so both ids display identical labels.
	 */
	public static final int			STR_INSTRUCTIONS= 27;
	public static final int			STR_SCORE		= 28;
	public static final int			STR_SOUNDON		= 29;
	public static final int			STR_SOUNDOFF	= 30;
	public static final int			STR_MUSICON		= 31;
	public static final int			STR_MUSICOFF	= 32;
	public static final int			STR_HIGHSCORE	= 33;
	/**
	 * This is the last index; any id above 34 or below 0 makes getString throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int			STR_OVERVIEW	= 34;

	public static String getString(int id)
	{
		// The id goes straight into the array with no range check and no fallback text.
		return table[0][id];
	}
}
