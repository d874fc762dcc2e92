package calrarel;

import unnamed.Alert;
import unnamed.AppConfig;
import unnamed.BookmarkScreen;
import unnamed.Browser2;
import unnamed.Canvas2;
import unnamed.Clock;
import unnamed.CssParser;
import unnamed.DataReader;
import unnamed.Dialog;
import unnamed.Document;
import unnamed.Downloader;
import unnamed.EditorSession;
import unnamed.FileHandle;
import unnamed.FormHandler;
import unnamed.FormScreen;
import unnamed.HandlerUI;
import unnamed.HtmlParser;
import unnamed.HtmlTokenizer;
import unnamed.Input;
import unnamed.Label;
import unnamed.Layout;
import unnamed.LayoutBuilder;
import unnamed.LevelTable;
import unnamed.LimitedInputStream;
import unnamed.ListBox;
import unnamed.MenuController;
import unnamed.MenuPanel;
import unnamed.OptionTable;
import unnamed.Painter;
import unnamed.PersistentSettings;
import unnamed.PersistentStore;
import unnamed.pinger;
import unnamed.PlayerCanvas;
import unnamed.ProgressBarPainter;
import unnamed.ResourceLoader;
import unnamed.Resources;
import unnamed.SaveState;
import unnamed.Screen;
import unnamed.Selector;
import unnamed.Session;
import unnamed.SettingsStore;
import unnamed.ShortcutHandler;
import unnamed.TextBoxThread;
import unnamed.TextEntry;
import unnamed.TextFont;
import unnamed.THJava;
import unnamed.UsageStats;
import unnamed.WebClient;

/**
 * Holds only static dispatch methods and is declared abstract, so it is never instantiated. Each
 * of the two methods maps a class name string to one static call on the matching class. The two
 * name lists are kept identical and in the same order: a class added to one method and not the
 * other can be re-initialised but never cleaned, or the reverse.
 */
public abstract class ClassManager {

	/**
	 * Calls staticClinitSuperClone on the class whose name matches, and at most one call is made
	 * per invocation. Matching uses String.equals, so it is exact and case-sensitive: "handlerui"
	 * or " a" matches nothing. A name not in the list is silently ignored, with no exception and
	 * no return value to tell the caller. A null name throws NullPointerException on the first
	 * comparison, before any class is touched.
	 */
	public static void reinitClass(String name) {

		// Every listed name is distinct, so the order of the checks does not change which class is
		// called; it affects only how many comparisons run. Each name goes to the class that
		// registers it: the short names to the classes that registered them first (for example
		// "aa" to HtmlParser), and the names after "pinger" to the classes that register their own
		// class names.
		if (name.equals("aa"))
			HtmlParser.staticClinitSuperClone();
		else
			if (name.equals("aj"))
					PersistentStore.staticClinitSuperClone();
		else
			if (name.equals("am"))
					BookmarkScreen.staticClinitSuperClone();
		else
			if (name.equals("ap"))
					MenuPanel.staticClinitSuperClone();
		else if (name.equals("au"))
			Screen.staticClinitSuperClone();
		else
		if (name.equals("ax"))
			SaveState.staticClinitSuperClone();
		else
		if (name.equals("HandlerUI"))
			HandlerUI.staticClinitSuperClone();
		else
		if (name.equals("j"))
			FileHandle.staticClinitSuperClone();
		else
		if (name.equals("q"))
			LimitedInputStream.staticClinitSuperClone();
		else
		if (name.equals("r"))
			PlayerCanvas.staticClinitSuperClone();
		else
		if (name.equals("WebClient"))
			WebClient.staticClinitSuperClone();
		else
		if (name.equals("bl"))
			TextBoxThread.staticClinitSuperClone();
		else
		if (name.equals("bw"))
			TextFont.staticClinitSuperClone();
		else
		if (name.equals("by"))
			Document.staticClinitSuperClone();
		else
		if (name.equals("bg"))
			SettingsStore.staticClinitSuperClone();
		else
		if (name.equals("bj"))
			ProgressBarPainter.staticClinitSuperClone();
		else
		if (name.equals("cy"))
			ListBox.staticClinitSuperClone();
		else
		if (name.equals("THJava"))
			THJava.staticClinitSuperClone();
		else
		if (name.equals("df"))
			PersistentSettings.staticClinitSuperClone();
		else
	    if(name.equals("pinger"))
	        pinger.staticClinitSuperClone();
		else
		if (name.equals("Alert"))
			Alert.staticClinitSuperClone();
		else
		if (name.equals("AppConfig"))
			AppConfig.staticClinitSuperClone();
		else
		if (name.equals("Browser2"))
			Browser2.staticClinitSuperClone();
		else
		if (name.equals("Canvas2"))
			Canvas2.staticClinitSuperClone();
		else
		if (name.equals("Clock"))
			Clock.staticClinitSuperClone();
		else
		if (name.equals("CssParser"))
			CssParser.staticClinitSuperClone();
		else
		if (name.equals("DataReader"))
			DataReader.staticClinitSuperClone();
		else
		if (name.equals("Dialog"))
			Dialog.staticClinitSuperClone();
		else
		if (name.equals("Downloader"))
			Downloader.staticClinitSuperClone();
		else
		if (name.equals("EditorSession"))
			EditorSession.staticClinitSuperClone();
		else
		if (name.equals("FormHandler"))
			FormHandler.staticClinitSuperClone();
		else
		if (name.equals("FormScreen"))
			FormScreen.staticClinitSuperClone();
		else
		if (name.equals("HtmlTokenizer"))
			HtmlTokenizer.staticClinitSuperClone();
		else
		if (name.equals("Input"))
			Input.staticClinitSuperClone();
		else
		if (name.equals("Label"))
			Label.staticClinitSuperClone();
		else
		if (name.equals("Layout"))
			Layout.staticClinitSuperClone();
		else
		if (name.equals("LayoutBuilder"))
			LayoutBuilder.staticClinitSuperClone();
		else
		if (name.equals("LevelTable"))
			LevelTable.staticClinitSuperClone();
		else
		if (name.equals("MenuController"))
			MenuController.staticClinitSuperClone();
		else
		if (name.equals("OptionTable"))
			OptionTable.staticClinitSuperClone();
		else
		if (name.equals("Painter"))
			Painter.staticClinitSuperClone();
		else
		if (name.equals("ResourceLoader"))
			ResourceLoader.staticClinitSuperClone();
		else
		if (name.equals("Resources"))
			Resources.staticClinitSuperClone();
		else
		if (name.equals("Selector"))
			Selector.staticClinitSuperClone();
		else
		if (name.equals("Session"))
			Session.staticClinitSuperClone();
		else
		if (name.equals("ShortcutHandler"))
			ShortcutHandler.staticClinitSuperClone();
		else
		if (name.equals("TextEntry"))
			TextEntry.staticClinitSuperClone();
		else
		if (name.equals("UsageStats"))
			UsageStats.staticClinitSuperClone();
	}

	/**
	 * Calls staticSuperCleaningRoutine on the class whose name matches, using the same
	 * name-to-class table as reinitClass. The same rules
	 * apply: an exact, case-sensitive match, at most one call, unknown names ignored without
	 * notice, and NullPointerException for a null name. No check here ties cleaning to an earlier
	 * reinitClass call or stops the same name from being cleaned twice; any rule about repeat
	 * calls rests with each class's own routine.
	 */
	public static void cleanClass(String name) {
		
		
		// The first branch has to stay an if and every later one an else-if. Turning the chain
		// into separate ifs would still make one call per name, since the names are distinct, but
		// it would run every comparison on each call.
		if (name.equals("aa"))
			HtmlParser.staticSuperCleaningRoutine();
		else
			if (name.equals("aj"))
					PersistentStore.staticSuperCleaningRoutine();
		else
			if (name.equals("am"))
					BookmarkScreen.staticSuperCleaningRoutine();
		else
			if (name.equals("ap"))
					MenuPanel.staticSuperCleaningRoutine();
		else if (name.equals("au"))
			Screen.staticSuperCleaningRoutine();
		else
		if (name.equals("ax"))
			SaveState.staticSuperCleaningRoutine();
		else
		if (name.equals("HandlerUI"))
			HandlerUI.staticSuperCleaningRoutine();
		else
		if (name.equals("j"))
			FileHandle.staticSuperCleaningRoutine();
		else
		if (name.equals("q"))
			LimitedInputStream.staticSuperCleaningRoutine();
		else
		if (name.equals("r"))
			PlayerCanvas.staticSuperCleaningRoutine();
		else
		if (name.equals("WebClient"))
			WebClient.staticSuperCleaningRoutine();
		else
		if (name.equals("bl"))
			TextBoxThread.staticSuperCleaningRoutine();
		else
		if (name.equals("bw"))
			TextFont.staticSuperCleaningRoutine();
		else
		if (name.equals("by"))
			Document.staticSuperCleaningRoutine();
		else
		   if (name.equals("bg"))
				SettingsStore.staticSuperCleaningRoutine();
		   else
		   if (name.equals("bj"))
				ProgressBarPainter.staticSuperCleaningRoutine();
		   else
		   if (name.equals("cy"))
				ListBox.staticSuperCleaningRoutine();
		   else
			if (name.equals("THJava"))
				THJava.staticSuperCleaningRoutine();
			else
			if (name.equals("df"))
				PersistentSettings.staticSuperCleaningRoutine();
			else
		    if(name.equals("pinger"))
		        pinger.staticSuperCleaningRoutine();
		else
		if (name.equals("Alert"))
			Alert.staticSuperCleaningRoutine();
		else
		if (name.equals("AppConfig"))
			AppConfig.staticSuperCleaningRoutine();
		else
		if (name.equals("Browser2"))
			Browser2.staticSuperCleaningRoutine();
		else
		if (name.equals("Canvas2"))
			Canvas2.staticSuperCleaningRoutine();
		else
		if (name.equals("Clock"))
			Clock.staticSuperCleaningRoutine();
		else
		if (name.equals("CssParser"))
			CssParser.staticSuperCleaningRoutine();
		else
		if (name.equals("DataReader"))
			DataReader.staticSuperCleaningRoutine();
		else
		if (name.equals("Dialog"))
			Dialog.staticSuperCleaningRoutine();
		else
		if (name.equals("Downloader"))
			Downloader.staticSuperCleaningRoutine();
		else
		if (name.equals("EditorSession"))
			EditorSession.staticSuperCleaningRoutine();
		else
		if (name.equals("FormHandler"))
			FormHandler.staticSuperCleaningRoutine();
		else
		if (name.equals("FormScreen"))
			FormScreen.staticSuperCleaningRoutine();
		else
		if (name.equals("HtmlTokenizer"))
			HtmlTokenizer.staticSuperCleaningRoutine();
		else
		if (name.equals("Input"))
			Input.staticSuperCleaningRoutine();
		else
		if (name.equals("Label"))
			Label.staticSuperCleaningRoutine();
		else
		if (name.equals("Layout"))
			Layout.staticSuperCleaningRoutine();
		else
		if (name.equals("LayoutBuilder"))
			LayoutBuilder.staticSuperCleaningRoutine();
		else
		if (name.equals("LevelTable"))
			LevelTable.staticSuperCleaningRoutine();
		else
		if (name.equals("MenuController"))
			MenuController.staticSuperCleaningRoutine();
		else
		if (name.equals("OptionTable"))
			OptionTable.staticSuperCleaningRoutine();
		else
		if (name.equals("Painter"))
			Painter.staticSuperCleaningRoutine();
		else
		if (name.equals("ResourceLoader"))
			ResourceLoader.staticSuperCleaningRoutine();
		else
		if (name.equals("Resources"))
			Resources.staticSuperCleaningRoutine();
		else
		if (name.equals("Selector"))
			Selector.staticSuperCleaningRoutine();
		else
		if (name.equals("Session"))
			Session.staticSuperCleaningRoutine();
		else
		if (name.equals("ShortcutHandler"))
			ShortcutHandler.staticSuperCleaningRoutine();
		else
		if (name.equals("TextEntry"))
			TextEntry.staticSuperCleaningRoutine();
		else
		if (name.equals("UsageStats"))
			UsageStats.staticSuperCleaningRoutine();

	}

}
