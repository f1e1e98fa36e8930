/**
 * Maps numeric string ids to English text and fills "%1" and "%2" placeholders with integer
 * arguments. Each id constant takes the next value of a shared counter as the class initializes,
 * so the ids run 0, 1, 2 in declaration order. They serve directly as indices into the string
 * table, whose entries must follow the same order. The getString overloads turn integer arguments
 * into strings and pass them to formatString, which looks up the text for the current language and
 * then substitutes each placeholder in turn through replacePlaceholder. All state is static, and
 * the lookup methods synchronize on the class.
 */
public final class TextResources {
	/**
	 * Every id initializer below reads and increments this counter; static initializers run in
	 * textual order, so LANG_ENGLISH gets 0, LANG_FRENCH 1 and so on. After class initialization
	 * it holds one more than the last id, and changing it later does not alter ids already
	 * assigned.
	 */
	public static short nextIndex = 0;

	// Language codes
	public static final short LANG_ENGLISH = nextIndex++;
	/**
	 * Language codes double as indices of their own names in the table: LANG_ENGLISH (0) indexes
	 * "English" and LANG_SPANISH (4) indexes "Español".
	 */
	public static final short LANG_FRENCH = nextIndex++;
	public static final short LANG_GERMAN = nextIndex++;
	public static final short LANG_ITALIAN = nextIndex++;
	public static final short LANG_SPANISH = nextIndex++;

	// Main menu strings
	public static final short STR_START = nextIndex++;
	/**
	 * The menu ids continue the count after the five language codes, so STR_START is 5 and
	 * STR_ABOUT is 6. Inserting a new constant anywhere shifts every later id by one, so its text
	 * has to go into the table at the same position.
	 */
	public static final short STR_ABOUT = nextIndex++;
	public static final short STR_EXIT = nextIndex++;
	public static final short STR_AUDIO_ON = nextIndex++;
	public static final short STR_AUDIO_OFF = nextIndex++;
	public static final short STR_INSTRUCTIONS = nextIndex++;
	public static final short STR_HIGH_SCORES = nextIndex++;
	public static final short STR_BACK = nextIndex++;

	// Help screen strings
	public static final short STR_AIAI = nextIndex++;
	/**
	 * Each character's help text spans five consecutive ids, and the entry for the fifth one is an
	 * empty string. The lines of one text are therefore the first id plus 0 to 4.
	 */
	public static final short STR_MEEMEE = nextIndex++;
	public static final short STR_BABY = nextIndex++;
	public static final short STR_GONGON = nextIndex++;
	public static final short STR_HELP_AIAI = nextIndex++;
	public static final short STR_HELP_AIAI_1 = nextIndex++;
	public static final short STR_HELP_AIAI_2 = nextIndex++;
	public static final short STR_HELP_AIAI_3 = nextIndex++;
	public static final short STR_HELP_AIAI_4 = nextIndex++;
	public static final short STR_HELP_MEEMEE = nextIndex++;
	public static final short STR_HELP_MEEMEE_1 = nextIndex++;
	public static final short STR_HELP_MEEMEE_2 = nextIndex++;
	public static final short STR_HELP_MEEMEE_3 = nextIndex++;
	public static final short STR_HELP_MEEMEE_4 = nextIndex++;
	public static final short STR_HELP_BABY = nextIndex++;
	public static final short STR_HELP_BABY_1 = nextIndex++;
	public static final short STR_HELP_BABY_2 = nextIndex++;
	public static final short STR_HELP_BABY_3 = nextIndex++;
	public static final short STR_HELP_BABY_4 = nextIndex++;
	public static final short STR_HELP_GONGON = nextIndex++;
	public static final short STR_HELP_GONGON_1 = nextIndex++;
	public static final short STR_HELP_GONGON_2 = nextIndex++;
	public static final short STR_HELP_GONGON_3 = nextIndex++;
	public static final short STR_HELP_GONGON_4 = nextIndex++;

	// Main game menu strings
	public static final short STR_FULL_COURSE = nextIndex++;
	public static final short STR_FRONT_NINE = nextIndex++;
	public static final short STR_BACK_NINE = nextIndex++;
	public static final short STR_PRACTICE = nextIndex++;

	// Saved game strings
	public static final short STR_CONTINUE = nextIndex++;
	public static final short STR_NEW_GAME = nextIndex++;
	public static final short STR_ARE_YOU_SURE = nextIndex++;
	public static final short STR_YES = nextIndex++;
	public static final short STR_NO = nextIndex++;
	/**
	 * The text "Hole %1" needs one parameter, so getString(STR_HOLE_N, 7) yields "Hole 7". The
	 * one-argument overload returns "Hole %1" unchanged.
	 */
	public static final short STR_HOLE_N = nextIndex++;
	public static final short STR_BANANAS_N = nextIndex++;

	// Difficulty menu strings
	public static final short STR_NORMAL = nextIndex++;
	public static final short STR_MEDIUM = nextIndex++;
	public static final short STR_HARD = nextIndex++;
	public static final short STR_LOOK = nextIndex++;

	// Pause menu strings
	public static final short STR_CONTINUE_MENU = nextIndex++;
	public static final short STR_EXIT_MENU = nextIndex++;

	// Hole complete menu strings
	public static final short STR_TOO_BAD = nextIndex++;
	public static final short STR_CONGRATULATIONS = nextIndex++;
	public static final short STR_COURSE_CLEAR = nextIndex++;
	/**
	 * STR_STROKE and STR_STROKES take two parameters. For getString(STR_STROKES, 3, 12), "%1" is
	 * replaced first, giving "3 strokes: %2", and then "%2", giving "3 strokes: 12".
	 */
	public static final short STR_STROKE = nextIndex++;
	public static final short STR_STROKES = nextIndex++;
	public static final short STR_BANANA = nextIndex++;
	public static final short STR_BANANAS = nextIndex++;
	public static final short STR_TARGET = nextIndex++;
	public static final short STR_TOTAL = nextIndex++;

	// Instructions screen strings
	public static final short STR_OK = nextIndex++;
	public static final short STR_INSTRUCTIONS_TITLE = nextIndex++;
	public static final short STR_OBJECTIVE_TEXT = nextIndex++;

	// High score strings
	public static final short STR_HOLE_LABEL = nextIndex++;
	public static final short STR_TOTAL_LABEL = nextIndex++;
	public static final short STR_SCORE_LABEL = nextIndex++;
	public static final short STR_NO_HIGHSCORE = nextIndex++;

	// game alert strings
	public static final short STR_CURRENT_SCORE = nextIndex++;
	public static final short STR_ABOVE_HIGHSCORE = nextIndex++;
	public static final short STR_BELOW_HIGHSCORE = nextIndex++;
	public static final short STR_SAME_HIGHSCORE = nextIndex++;
	public static final short STR_LOADING = nextIndex++;

	/**
	 * The ids from here on have no group heading but continue the same sequence. Their texts close
	 * the table in this order with STR_PAUSE last, so a new id appended after it needs its text
	 * appended at the end of the array.
	 */
	public final static short STR_OFF_COURSE = nextIndex++;
	
	public final static short STR_CONTROLS = nextIndex++;
	public final static short STR_CREDITS = nextIndex++;
	public final static short STR_CONTROLS_TEXT = nextIndex++;
	public final static short STR_COPYRIGHT = nextIndex++;

	public final static short STR_PRESS_5 = nextIndex++;
	public final static short STR_PAUSE = nextIndex++;

	// Current language
	public static int currentLanguage = LANG_ENGLISH;

	// Resource strings
	private static String[] strings = new String[] {
		// English
		/* LANG_ENGLISH */ "English",
		/* LANG_FRENCH */ "Français",
		/* LANG_GERMAN */ "Deutsch",
		/* LANG_ITALIAN */ "Italiano",
		/* LANG_SPANISH */ "Español",
		/* STR_START */ "Start",
		/* STR_ABOUT */ "About",
		/* STR_EXIT */ "Exit",
		/* STR_AUDIO_ON */ "Audio: On",
		/* STR_AUDIO_OFF */ "Audio: Off",
		/* STR_INSTRUCTIONS */ "Instructions",
		/* STR_HIGH_SCORES */ "High Scores",
		/* STR_BACK */ "Back",
		/* STR_AIAI */ "AiAi",
		/* STR_MEEMEE */ "MeeMee",
		/* STR_BABY */ "Baby",
		/* STR_GONGON */ "GonGon",
		/* STR_HELP_AIAI */ "AiAi can be",
		/* STR_HELP_AIAI_1 */ "used for most",
		/* STR_HELP_AIAI_2 */ "holes but has",
		/* STR_HELP_AIAI_3 */ "no specialty.",
		/* STR_HELP_AIAI_4 */ "",
		/* STR_HELP_MEEMEE */ "MeeMee has a",
		/* STR_HELP_MEEMEE_1 */ "high precision",
		/* STR_HELP_MEEMEE_2 */ "when setting",
		/* STR_HELP_MEEMEE_3 */ "the powerbar.",
		/* STR_HELP_MEEMEE_4 */ "",
		/* STR_HELP_BABY */ "Baby is the",
		/* STR_HELP_BABY_1 */ "lightest of the",
		/* STR_HELP_BABY_2 */ "four, use this to", 
		/* STR_HELP_BABY_3 */ "your advantage.",
		/* STR_HELP_BABY_4 */ "",
		/* STR_HELP_GONGON */ "GonGon is the",
		/* STR_HELP_GONGON_1 */ "most powerful",
		/* STR_HELP_GONGON_2 */ "one, he packs",
		/* STR_HELP_GONGON_3 */ "quite a punch.",
		/* STR_HELP_GONGON_4 */ "",	
		/* STR_FULL_COURSE */ "Full Course",
		/* STR_FRONT_NINE */ "Front %1",
		/* STR_BACK_NINE */ "Back %1",	
		/* STR_PRACTICE */ "Practice",	
		/* STR_CONTINUE */ "Continue",
		/* STR_NEW_GAME */ "New Game",
		/* STR_ARE_YOU_SURE */ "Are you sure?",
		/* STR_YES */ "Yes",
		/* STR_NO */ "No",
		/* STR_HOLE_N */ "Hole %1",
		/* STR_BANANAS_N */ "%1 Bananas",
		/* STR_NORMAL */ "Normal",
		/* STR_MEDIUM */ "Medium",
		/* STR_HARD */ "Hard",
		/* STR_LOOK */ "Look",
		/* STR_CONTINUE_MENU */ "Continue",
		/* STR_EXIT_MENU */ "Exit",
		/* STR_TOO_BAD */ "Too bad!",
		/* STR_CONGRATULATIONS */ "Congratulations!",
		/* STR_COURSE_CLEAR */ "Course Clear!",
		/* STR_STROKE */ "%1 stroke: %2",
		/* STR_STROKES */ "%1 strokes: %2",
		/* STR_BANANA */ "%1 banana: %2",
		/* STR_BANANAS */ "%1 bananas: %2",
		/* STR_TARGET */ "Target: %1",	
		/* STR_TOTAL */ "Total: %1",
		/* STR_OK */ "OK",
		/* STR_INSTRUCTIONS_TITLE */ "Instructions",
		/* STR_OBJECTIVE_TEXT */ "The objective in Monkey " +
				"Ball Mini Golf is to reach the " +
				"targets located around the holes. " +
				"Each shot costs you a banana, so " +
				"make sure you reach the target " +
				"before you run out, or collect " +
				"more on the way. When you have " +
				"reached a target, the hole is " +
				"complete and your score will be " +
				"calculated based on the number of " +
				"shots and the bananas left.",
		/* STR_HOLE_LABEL */ "Hole %1",
		/* STR_TOTAL_LABEL */ "Total %1",	
		/* STR_SCORE_LABEL */ "Score %1",
		/* STR_NO_HIGHSCORE */ "No highscore yet!",
		/* STR_CURRENT_SCORE */ "Current Score",
		/* STR_ABOVE_HIGHSCORE */ "Above Highscore",
		/* STR_BELOW_HIGHSCORE */ "Below Highscore",
		/* STR_SAME_HIGHSCORE */ "Same As Highscore",
		/* STR_LOADING */ "Loading...",
		/* STR_OFF_COURSE */ "Off Course!",
		/* STR_CONTROLS */ "Controls",
		/* STR_CREDITS */ "Credits",
		/* STR_CONTROLS_TEXT */ "Each turn you can aim your Monkeyball " +
					"by pressing the Left/4 and Right/6 keys. " +
					"Pressing Fire/5 will show the power bar. " +
					"Press this key again to set the power of " +
					"your shot.",
		/* STR_COPYRIGHT */ "© Example Games Corporation, 2005. " +
					"Produced and published by Example Publisher under " +
					"license from Example Games. " +
					"Version 1.0.10. \n" +
         				"For further information please go to: " +
         				"www.publisher.example",
		/* STR_PRESS_5 */ "Press 5",
		/* STR_PAUSE */ "Pause"
		};

	/**
	 * The private constructor keeps the class from being instantiated elsewhere; everything is
	 * reached through static members.
	 */
	private TextResources() {}

	/**
	 * Returns the table text with no substitution, so any placeholder such as "%1" stays in the
	 * result. An id outside the table raises ArrayIndexOutOfBoundsException when the language is
	 * English.
	 */
	public static synchronized String getString(int number) 
	{
		return formatString(number, null);
	}

	/**
	 * Integer.toString keeps a minus sign, so a parameter of -2 for STR_TARGET gives "Target: -2".
	 */
	public static synchronized String getString(int number, int parameter) 
	{
		return formatString(number, new String[] {
			Integer.toString(parameter)
		});
	}

	public static synchronized String getString(int number, int parameter1, int parameter2) 
	{
		return formatString(number, new String[] {
			Integer.toString(parameter1), Integer.toString(parameter2)
		});
	}

	/**
	 * The overloads and this method are all static synchronized and share the class lock. The
	 * nested call from getString reenters that lock rather than blocking.
	 */
	private static synchronized String formatString(int id, String[] parameters) 
	{
		// For any language other than LANG_ENGLISH this empty string is returned, because the
		// table lookup is skipped. Placeholder replacement then finds nothing and leaves it empty.
		String result = "";

		// ONLY DOES ENGLISH!
		if (currentLanguage == LANG_ENGLISH) 
		{
			result = strings[id];
		}

		if (parameters != null) 
		{
			for (int i = 0; i < parameters.length; i++) 
			{
				// Placeholders are numbered from 1 while the array is indexed from 0, so
				// parameters[0] fills "%1" and parameters[1] fills "%2". Replacing in order means
				// each pass works on the text left by the previous one.
				result = replacePlaceholder(result, "%" + (i + 1),
						parameters[i]);
			}
		}

		return result;
	}

	private static String replacePlaceholder(String string, String parameter,
			String value) 
		{
		// Only the first occurrence of the placeholder is found and replaced, so a text holding
		// "%1" twice would keep the second one.
		int index = string.indexOf(parameter);

		if (index >= 0) 
		{
			// Splices the value in place of the placeholder. For "%1 Bananas" with "4", the index
			// is 0, the prefix is empty and the suffix starts after the two characters of "%1",
			// giving "4 Bananas".
			return string.substring(0, index)
				+ value
				+ string.substring(index + parameter.length());
		} 
		else 
		{
			// When the placeholder is absent, the input comes back unchanged, so extra parameters
			// have no effect on the result.
			return string;
		}
	}
}
