/**
 * Holds every UI text for five languages in parallel arrays, where each ID is also the index of
 * the same text in every array. IDs come from one counter shared by the language and text
 * constants, and static blocks step it past entries that have no ID of their own. getText picks
 * the array that matches currentLanguage and then fills the numbered %1, %2 placeholders from its
 * parameters. appendVersion fills the %ver% placeholder in the about text of every language,
 * editing the arrays in place.
 */
public final class Strings
{
	// languages
	public static short nextTextId = 0;
	/**
	 * The language IDs take 0 to 4, so they also index the language names that open every array:
	 * getText(LANG_GERMAN) gives the German name whatever language is current.
	 */
	public static final short LANG_ENGLISH = nextTextId++;
	public static final short LANG_FRENCH = nextTextId++;
	public static final short LANG_GERMAN = nextTextId++;
	public static final short LANG_ITALIAN = nextTextId++;
	public static final short LANG_SPANISH = nextTextId++;

	// text IDs
	public static final short TEXT_ID_START = nextTextId++;
	/**
	 * These initializers are not constant expressions, so each ID gets its value when the class
	 * initializes, in textual order, with the static blocks running between them. Moving a
	 * declaration or a block therefore shifts every later ID. From here, START is 5, ABOUT 6 and
	 * EXIT 7.
	 */
	public static final short TEXT_ID_ABOUT = nextTextId++;
	public static final short TEXT_ID_EXIT = nextTextId++;
	public static final short TEXT_ID_AUDIO_ON = nextTextId++;
	public static final short TEXT_ID_AUDIO_OFF = nextTextId++;
	public static final short TEXT_ID_INSTRUCTIONS = nextTextId++;
	public static final short TEXT_ID_HIGH_SCORES = nextTextId++;
	public static final short TEXT_ID_BACK = nextTextId++;
	public static final short TEXT_ID_AIAI = nextTextId++;
	public static final short TEXT_ID_MEEMEE = nextTextId++;
	public static final short TEXT_ID_BABY = nextTextId++;
	public static final short TEXT_ID_GONGON = nextTextId++;
	// each character description spans five lines
	public static final short TEXT_ID_AIAI_DESCRIPTION = nextTextId++;
	/**
	 * Skips the four entries after AIAI_DESCRIPTION (17), so callers reach the rest of that
	 * description as AIAI_DESCRIPTION + 1 to + 4. MEEMEE_DESCRIPTION then lands on 22.
	 */
	static
	{
		nextTextId++;
		nextTextId++;
		nextTextId++;
		nextTextId++;
	}
	public static final short TEXT_ID_MEEMEE_DESCRIPTION = nextTextId++;
	static
	{
		nextTextId++;
		nextTextId++;
		nextTextId++;
		nextTextId++;
	}
	public static final short TEXT_ID_BABY_DESCRIPTION = nextTextId++;
	static
	{
		nextTextId++;
		nextTextId++;
		nextTextId++;
		nextTextId++;
	}
	public static final short TEXT_ID_GONGON_DESCRIPTION = nextTextId++;
	/**
	 * After the fourth skip the counter stands at 37, just past the twenty description entries,
	 * and TEXT_ID_FULL_COURSE takes that index.
	 */
	static
	{
		nextTextId++;
		nextTextId++;
		nextTextId++;
		nextTextId++;
	}
	public static final short TEXT_ID_FULL_COURSE = nextTextId++;
	/**
	 * The front and back texts hold a %1 for the hole count, so they need the int overload of
	 * getText. Without a parameter the %1 shows literally.
	 */
	public static final short TEXT_ID_FRONT_HOLES = nextTextId++;
	public static final short TEXT_ID_BACK_HOLES = nextTextId++;
	public static final short TEXT_ID_PRACTICE = nextTextId++;
	
	public static final short TEXT_ID_CONTINUE = nextTextId++;
	public static final short TEXT_ID_NEW_GAME = nextTextId++;
	public static final short TEXT_ID_ARE_YOU_SURE = nextTextId++;
	public static final short TEXT_ID_YES = nextTextId++;
	public static final short TEXT_ID_NO = nextTextId++;
	/**
	 * TEXT_ID_HOLE is 46 and takes the hole number as %1. TEXT_ID_HOLE_NUMBER (66) holds the same
	 * template at a separate index.
	 */
	public static final short TEXT_ID_HOLE = nextTextId++;
	public static final short TEXT_ID_BANANAS = nextTextId++;
	// followed by the medium and hard difficulty texts
	public static final short TEXT_ID_DIFFICULTY_NORMAL = nextTextId++;
	/**
	 * Skips indices 49 and 50, the medium and hard texts, which are reached as
	 * TEXT_ID_DIFFICULTY_NORMAL + 1 and + 2. TEXT_ID_LOOK becomes 51.
	 */
	static
	{
		nextTextId++;
		nextTextId++;
	}
	public static final short TEXT_ID_LOOK = nextTextId++;
	public static final short TEXT_ID_RESULT_CONTINUE = nextTextId++;
	public static final short TEXT_ID_RESULT_EXIT = nextTextId++;
	public static final short TEXT_ID_TOO_BAD = nextTextId++;
	public static final short TEXT_ID_CONGRATULATIONS = nextTextId++;
	public static final short TEXT_ID_COURSE_CLEAR = nextTextId++;
	/**
	 * Singular and plural forms sit at adjacent IDs, 57/58 for strokes and 59/60 for bananas. Each
	 * takes the count as %1 and the score as %2, so the caller picks the ID by count and uses the
	 * two-int getText.
	 */
	public static final short TEXT_ID_STROKE_SCORE = nextTextId++;
	public static final short TEXT_ID_STROKES_SCORE = nextTextId++;
	public static final short TEXT_ID_BANANA_SCORE = nextTextId++;
	public static final short TEXT_ID_BANANAS_SCORE = nextTextId++;
	public static final short TEXT_ID_TARGET = nextTextId++;
	public static final short TEXT_ID_TOTAL = nextTextId++;
	public static final short TEXT_ID_OK = nextTextId++;
	/**
	 * Skips index 64, which holds the instructions heading in every array and has no named ID. It
	 * is reachable only as TEXT_ID_INSTRUCTIONS_TEXT - 1, and TEXT_ID_INSTRUCTIONS_TEXT becomes
	 * 65.
	 */
	static
	{
		nextTextId++;
	}
	public static final short TEXT_ID_INSTRUCTIONS_TEXT = nextTextId++;
	public static final short TEXT_ID_HOLE_NUMBER = nextTextId++;
	public static final short TEXT_ID_TOTAL_SCORE = nextTextId++;
	public static final short TEXT_ID_SCORE = nextTextId++;
	public static final short TEXT_ID_NO_HIGHSCORE = nextTextId++;
	
	public static final short TEXT_ID_CURRENT_SCORE = nextTextId++;
	public static final short TEXT_ID_ABOVE_HIGHSCORE = nextTextId++;
	public static final short TEXT_ID_BELOW_HIGHSCORE = nextTextId++;
	public static final short TEXT_ID_SAME_AS_HIGHSCORE = nextTextId++;
	public static final short TEXT_ID_LOADING = nextTextId++;
	public static final short TEXT_ID_OFF_COURSE = nextTextId++;
	public static final short TEXT_ID_CONTROLS = nextTextId++;
	public static final short TEXT_ID_CREDITS = nextTextId++;
	public static final short TEXT_ID_CONTROLS_TEXT = nextTextId++;
	/**
	 * Index 79 holds the %ver% placeholder that appendVersion fills.
	 */
	public static final short TEXT_ID_ABOUT_VERSION = nextTextId++;
	public static final short TEXT_ID_PRESS_5 = nextTextId++;
	/**
	 * PAUSE is 81, the last ID, so the counter ends at 82, which is the length of every text
	 * array. A new ID needs an entry at the same position in all five arrays, or later texts shift
	 * in that language.
	 */
	public static final short TEXT_ID_PAUSE = nextTextId++;
	
	/**
	 * Must hold one of the LANG IDs. Any other value makes getText return an empty string.
	 */
	public static int currentLanguage = LANG_ENGLISH;
	
	// texts
	private static String[] textsEnglish =
	{
		"English",
		"Français",
		"Deutsch",
		"Italiano",
		"Español",
	
		"Start",
		"About",
		"Exit",
		
		"Audio: On",
		"Audio: Off",		
		"Instructions",
		"High Scores",
		
		"Back",
		
		"AiAi",
		"MeeMee",
		"Baby",
		"GonGon",

		"AiAi can be",
		"used for most",
		"holes but has",
		"no specialty.",
		"",
		"MeeMee has a",
		"high precision",
		"when setting",
		"the powerbar.",
		"",
		"Baby is the",
		"lightest of the",
		"four, use this to",
		"your advantage.",
		"",
		"GonGon is the",
		"most powerful",
		"one, he packs",
		"quite a punch.",
		"",
		
		"Full Course",
		"Front %1",
		"Back %1",
		"Practice",
		"Continue",
		"New Game",
		"Are you sure?",
		"Yes",
		"No",
		
		"Hole %1",
		"%1 Bananas",
		"Normal",
		"Medium",
		"Hard",
		"Look",
		
		"Continue",
		"Exit",
		"Too bad!",
		"Congratulations!",
		"Course Clear!",
		"%1 stroke: %2",
		"%1 strokes: %2",
		"%1 banana: %2",
		"%1 bananas: %2",
		"Target: %1",
		"Total: %1",
		
		"OK",
		
		"Instructions",
		"The objective in Monkey Ball Mini Golf is to reach the targets located around the holes. Each shot costs you a banana, so make sure you reach the target before you run out, or collect more on the way. When you have reached a target, the hole is complete and your score will be calculated based on the number of shots and the bananas left.",
		"Hole %1",
		"Total %1",
		"Score %1",
		"No highscore yet!",
		"Current Score",
		"Above Highscore",
		"Below Highscore",
		"Same As Highscore",
		"Loading...",
		"Off Course!",
		"Controls",
		"Credits", 
		"Each turn you can aim your Monkeyball by pressing the Left/4 and Right/6 keys. Pressing Fire/5 will show the power bar. Press this key again to set the power of your shot.",
		"© Orbit Games Corporation, 2005. Produced and published by Handheld Arcade under license from Orbit Games. Version %ver% \nFor further information please go to: www.handheldarcade.example",
		"Press 5",
		"Pause"
	};
	/**
	 * Keeps the English order and length entry by entry, including exactly five entries per
	 * character description. Where a description is shorter, empty strings pad it: here AiAi and
	 * Baby fill all five, while MeeMee and GonGon end in a blank.
	 */
	private static String[] textsGerman =
	{
		"English",
		"Français",
		"Deutsch",
		"Italiano",
		"Español",
	
		"Start",
		"Über das Spiel",
		"Beenden",
		
		"Ton: an",
		"Ton: aus",		
		"Anweisungen",
		"Rekorde",
		
		"Zurück",
		
		"AiAi",
		"MeeMee",
		"Baby",
		"GonGon",

		"AiAi kann für ",
		"die meisten Löcher ",
		"genutzt werden, ",
		"hat aber keine ",
		"Spezialität.",
		"MeeMee ist beim",
		"Einstellen der",
		"Power-Leiste",
		"sehr genau.",
		"",
		"Baby ist am",
		"leichtesten von",
		"den Vieren, nutze",
		"das zu deinem",
		"Vorteil.",
		"GonGon ist der",
		"Stärkste, er kann",
		"ganz schön",
		"zuschlagen.",
		"",
		
		"Gesamter Kurs",
		"Die ersten %1",
		"Die letzten %1",
		"Übung",
		"Fortsetzen",
		"Neues Spiel",
		"Bist du sicher?",
		"Ja",
		"Nein",
		
		"Loch %1",
		"%1 Bananen",
		"Normal",
		"Schwierig",
		"Sehr schwer",
		"Anschauen",
		
		"Fortsetzen",
		"Beenden",
		"Wie schade!",
		"Gratulation!",
		"Kurs beendet!",
		"%1 Schlag: %2",
		"%1 Schläge: %2",
		"%1 Banane: %2",
		"%1 Bananen: %2",
		"Ziel: %1",
		"Gesamt: %1",
		
		"OK",
		
		"Anweisungen",
		"Deine Aufgabe in Monkey Ball Mini Golf ist es, die Ziele, die die Löcher umgeben, zu erreichen. Jeder Schlag kostet dich eine Banane, also sorge dafür, dass du zum Ziel kommst, bevor du keine mehr hast, oder sammle unterwegs welche. Wenn du ein Ziel erreicht hast, werden deine Punkte anhand der Anzahl der Schläge und der übrig gebliebenen Bananen berechnet.",
		"Loch %1",
		"Gesamt %1",
		"Punkte %1",
		"Noch kein Rekord!",
		"Aktuelle Punktzahl",
		"Über dem Rekord",
		"Unter dem Rekord",
		"Rekord eingestellt",
		"Lädt...",
		"Aus dem Spielfeld!",
		"Steuerung",
		"Mitwirkende",
		"Bei jedem Schlag kannst du die Richtung deines Monkeyballs durch Drücken der Links/4- oder Rechts/6-Taste einstellen. Drücke die Feuertaste/5, um die Power-Leiste anzuzeigen. Drücke diese Taste erneut, um die Stärke deines Schlages festzulegen.",
		"© Orbit Games Corporation,2005. Produziert und veröffentlicht von Handheld Arcade unter Lizenz von Orbit Games. Version %ver% \nWeitere Informationen findest du unter: www.handheldarcade.example",
		"Drücke 5",
		"Pause"
	};
	/**
	 * GonGon's description uses three lines and two empty padding entries, so that FULL_COURSE
	 * still falls at 37.
	 */
	private static String[] textsFrench =
	{
		"English",
		"Français",
		"Deutsch",
		"Italiano",
		"Español",
	
		"Commencer",
		"À propos",
		"Quitter",
		
		"Audio: oui",
		"Audio: non",		
		"Instructions",
		"Meilleurs scores",
		
		"Retour",
		
		"AiAi",
		"MeeMee",
		"Baby",
		"GonGon",

		"AiAi peut être",
		"utilisé pour la",
		"plupart des parcours,",
		"mais n’a pas de ",
		"spécialités.",
		"MeeMee a une",
		"grande précision",
		"lorsqu’il faut",
		"régler la jauge",
		"de puissance.",
		"Baby est le plus",
		"léger de la",
		"compétition,",
		"utilisez cet atout",
		"à votre avantage.",
		"GonGon est le plus",
		"puissant, il dégomme",
		"carrément.",
		"",
		"",
		
		"Parcours complet",
		"%1 premiers",
		"%1 derniers",
		"Entraînement",
		"Continuer",
		"Nouvelle partie",
		"Êtes-vous sûr(e)?",
		"Oui",
		"Non",
		
		"Trou %1",
		"%1 bananes",
		"Normal",
		"Difficile",
		"Expert",
		"Regarder",
		
		"Continuer",
		"Quitter",
		"Dommage!",
		"Félicitations!",
		"Partie terminée!",
		"%1 tir: %2",
		"%1 tir(s): %2",
		"%1 banane: %2",
		"%1 banane(s): %2",
		"Cible: %1",
		"Total: %1",
		
		"OK",
		
		"Instructions",
		"L'objectif de Monkey Ball Mini Golf est d'atteindre les cibles qui se trouvent autour des trous. Chaque tir vous coûte une banane, alors soyez sûr(e) d'atteindre la cible avant de ne plus en avoir, ou collectez-en plus sur le chemin. Quand vous avez atteint une cible, le parcours sera complété et votre score sera calculé selon le nombre de tirs et de bananes restantes.",
		"Trou %1",
		"Total %1",
		"Score %1",
		"Pas de meill. score!",
		"Score actuel",
		"Sup. au meill. score",
		"Inf. au meill. score",
		"Égal au meill. score",
		"Chargement...",
		"Hors parcours!",
		"Commandes",
		"Crédits", 
		"À chaque tour, vous pouvez viser avec votre Monkeyball en pressant à gauche/4 et à droite/6. Appuyez sur feu/5 pour voir la barre de puissance. Appuyez encore pour régler la puissance de votre tir.",
		"© Orbit Games Corporation, 2005. Produit et édité par Handheld Arcade sous licence de Orbit Games. Version %ver% \nPour plus d’informations, veuillez vous rendre sur: www.handheldarcade.example",
		"Appuyez sur 5",
		"Pause"
	};
	private static String[] textsItalian =
	{
		"English",
		"Français",
		"Deutsch",
		"Italiano",
		"Español",
	
		"Inizia",
		"Informazioni",
		"Esci",
		
		"Audio: Sì",
		"Audio: No",		
		"Istruzioni",
		"Record",
		
		"Indietro",
		
		"AiAi",
		"MeeMee",
		"Baby",
		"GonGon",

		"AiAi può essere",
		"usato per la maggior",
		"parte delle buche",
		"ma non ha specialità.",
		"",		
		"MeeMee ha un’alta",
		"precisione quando",
		"si calibra la barra",
		"della potenza.",
		"",	
		"Baby è il più leggero",
		"dei quattro, usa",
		"questo a tuo",
		"vantaggio.",
		"",
		"GonGon è il più",
		"potente, tira",
		"colpi portentosi.",
		"",
		"",
		
		"Percorso Completo",
		"Primi %1",
		"Ultimi %1",
		"Pratica",
		"Continua",
		"Nuova Partita",
		"Sei sicuro?",
		"Sì",
		"No",
		
		"Buca %1",
		"%1 Banane",
		"Normale",
		"Difficile",
		"Molto Difficile",
		"Guarda",
		
		"Continua",
		"Esci",
		"È andata male!",
		"Congratulazioni!",
		"Percorso Completato!",
		"%1 colpo: %2",
		"%1 colpi: %2",
		"%1 banana: %2",
		"%1 banane: %2",
		"Obiettivo: %1",
		"Totale: %1",
		
		"OK",
		
		"Istruzioni",
		"Lo scopo in Monkey Ball Mini Golf è raggiungere gli obiettivi posti intorno alle buche. Ogni colpo ti costa una banana, quindi raggiungi l'obiettivo prima di rimanerne senza o raccoglile lungo il percorso. Quando avrai raggiunto un obiettivo, la buca sarà completata e il tuo punteggio verrà calcolato in base al numero di colpi e alle banane rimaste.",
		"Buca %1",
		"Totale %1",
		"Punteggio %1",
		"Ancora Nessun Record!",
		"Punteggio Attuale",
		"Superiore al Record",
		"Inferiore al Record",
		"Uguale al Record",
		"Caricamento...",
		"Fuori Percorso!",
		"Comandi",
		"Riconoscimenti",
		"Ad ogni turno potrai puntare il tuo Monkeyball con il tasto Sinistro/4 e Destro/6. Con il tasto Spara/5 verrà visualizzata la barra della potenza. Ripremi questo tasto e verrà impostata la potenza del tuo colpo.",
		"© Orbit Games Corporation, 2005. Prodotto e pubblicato da Handheld Arcade su licenza di Orbit Games. Versione %ver% \nPer ulteriori informazioni visitate: www.handheldarcade.example",
		"Premi 5",
		"Pausa"
	};
	private static String[] textsSpanish =
	{
		"English",
		"Français",
		"Deutsch",
		"Italiano",
		"Español",
	
		"Jugar",
		"Información",
		"Salir",
		
		"Sonido: sí",
		"Sonido: no",		
		"Instrucciones",
		"Récords",
		
		"Atrás",
		
		"AiAi",
		"MeeMee",
		"Baby",
		"GonGon",

		"AiAi puede ser",
		"usado en la",
		"mayor parte de",
		"los hoyos, pero",
		"no tiene especialidad.",
		"MeeMee tiene alta",
		"precisión cuando",
		"calibra la barra",
		"de potencia.",
		"",
		"Baby es el más",
		"ligero de los",
		"cuatro, úsalo para",
		"tu propio beneficio.",
		"",
		"GonGon es el",
		"más potente,",
		"lanza un fuerte",
		"golpe.",
		"",
		
		"Circuito completo",
		"%1 primeros",
		"%1 últimos",
		"Practicar",
		"Continuar",
		"Partida nueva",
		"¿Estás seguro/a?",
		"Sí",
		"No",
		
		"Hoyo %1",
		"%1 Plátanos",
		"Normal",
		"Difícil",
		"Muy difícil",
		"Mirar",
		
		"Continuar",
		"Salir",
		"¡Qué malo!",
		"¡Enhorabuena!",
		"¡Circuito Completado!",
		"%1 golpe: %2",
		"%1 golpes: %2",
		"%1 plátano: %2",
		"%1 plátanos: %2",
		"Blanco: %1",
		"Total: %1",
		
		"OK",
		
		"Instrucciones",
		"El objetivo en Monkey Ball Mini Golf es buscar los blancos localizados alrededor de los hoyos. Cada disparo te cuesta un plátano, así que asegúrate de que alcanzas el blanco antes de que se acaben. Cuando alcances el blanco, el hoyo estará completo y tus puntos serán calculados en base al número de disparos y plátanos que te quedan.",
		"Hoyo %1",
		"Total %1",
		"Puntos %1",
		"¡No hay récord!",
		"Puntuación actual",
		"Superior al récord",
		"Inferior al récord",
		"Igual que el récord",
		"Cargando...",
		"¡Fuera del circuito!",
		"Controles",
		"Créditos", 
		"En cada turno puedes apuntar tu Monkeyball presionando izquierda/4 y derecha/6. Presionando disparo/5,  mostrarás tu potencia. Si presionas esta tecla otra vez, fijarás la fuerza de tu disparo.",
		"© Orbit Games Corporación, 2005. Producido y publicado por Handheld Arcade bajo licencia de Orbit Games. Versión %ver% \nPara más información ve a: www.handheldarcade.example",
		"Presionar 5",
		"Pausa"
	};
	
	/**
	 * Only static members exist, so no instance is ever created.
	 */
	private Strings() {}
	
	/**
	 * Replaces the first %ver% in the about text of each array and stores the result back. A later
	 * call changes nothing, since the placeholder is gone. Before the first call the about text
	 * shows %ver% as it stands.
	 */
	public static final void appendVersion(String version)
	{		
		textsEnglish[TEXT_ID_ABOUT_VERSION] = replace(textsEnglish[TEXT_ID_ABOUT_VERSION], "%ver%", version);
		textsFrench[TEXT_ID_ABOUT_VERSION] = replace(textsFrench[TEXT_ID_ABOUT_VERSION], "%ver%", version);
		textsGerman[TEXT_ID_ABOUT_VERSION] = replace(textsGerman[TEXT_ID_ABOUT_VERSION], "%ver%", version);
		textsItalian[TEXT_ID_ABOUT_VERSION] = replace(textsItalian[TEXT_ID_ABOUT_VERSION], "%ver%", version);
		textsSpanish[TEXT_ID_ABOUT_VERSION] = replace(textsSpanish[TEXT_ID_ABOUT_VERSION], "%ver%", version);
	}
	
	// replaces the first occurrence of pattern only
	private static String replace(String str, String pattern, String replace)
	{
		// Finds the first match. Example: replace("Hole %1", "%1", "3") finds e = 5 and joins
		// "Hole ", "3" and the empty tail into "Hole 3". Without a match the same string comes
		// back unchanged.
		int e = str.indexOf(pattern);
		if (e >= 0)
		{
			str = new StringBuffer().append(str.substring(0, e)).
			append(replace).
			append(str.substring(e + pattern.length())).
			toString();
		}
		return str;
	}
	
	/**
	 * Passes null parameters, so the text comes back as stored, with any placeholders left
	 * literal.
	 */
	public static final synchronized String getText(int textId)
	{
		return getText(textId, null);
	}
	/**
	 * Wraps the number as a one-element array. Example: getText(TEXT_ID_HOLE, 4) gives "Hole 4" in
	 * English.
	 */
	public static final synchronized String getText(int textId, int param1)
	{
		return getText(textId, new String[] {Integer.toString(param1)});
	}
	/**
	 * Example: getText(TEXT_ID_STROKES_SCORE, 3, 150) turns "%1 strokes: %2" into "3 strokes:
	 * 150".
	 */
	public static final synchronized String getText(int textId, int param1, int param2)
	{
		return getText(textId, new String[] {Integer.toString(param1), Integer.toString(param2)});
	}
	/**
	 * Every overload synchronizes on the class and calls this one, which re-enters the same
	 * monitor.
	 */
	public static final synchronized String getText(int textId, String[] params)
	{
		// The empty default is what comes back when currentLanguage matches no LANG ID.
		String text = "";
		// textId indexes the chosen array directly, so an ID outside 0 to 81 throws
		// ArrayIndexOutOfBoundsException.
		if (currentLanguage == LANG_ENGLISH) text = textsEnglish[textId];
		else if (currentLanguage == LANG_FRENCH) text = textsFrench[textId];
		else if (currentLanguage == LANG_GERMAN) text = textsGerman[textId];
		else if (currentLanguage == LANG_ITALIAN) text = textsItalian[textId];
		else if (currentLanguage == LANG_SPANISH) text = textsSpanish[textId];
		if (params != null)
		{
			// Builds "%1", "%2" and so on from the position and replaces the first occurrence of
			// each with params[i], in order. A placeholder missing from the text leaves it
			// unchanged, and extra parameters have no effect.
			for (int i=0; i<params.length; ++i)
			{
				text = replace(text, new StringBuffer().append("%").append(i + 1).toString(), params[i]);
			}
		}
		return text;
	}
}
