/*
 * Drives the start menu with key presses and checks it through the highlighted item, screen pixels
 * and the MIDI player's state. On page 0, highlighted skips index 5, the resume item, unless a
 * game is paused; when one is paused it skips index 0 instead. As a result, navigation with no
 * paused game cycles through items 0 to 4. Quitting is checked both from the menu's own key and
 * from the host's destroy call, and each case must end the game thread.
 */
package demo;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.app.ui.Message;

import static org.junit.Assert.*;

public class MenuTest extends GameTest
{
	@Test
	public void launchShowsBlackFramesThenMenuPageZero() throws Exception
	{
		// Before the menu appears, the frame at (88, 110) is black.
		waitUntil("a black frame", () -> pixel(88, 110) == 0);
		waitForMenu();
		assertSame(game, display.getCurrent());
		assertEquals(colourOf("/menu/mikropMenu.png"), pixel(88, 20));
		assertEquals(6, ((Vector[]) get("menuPages"))[0].size());
		assertHighlighted(0, 0);
		assertFalse(is("gamePaused"));
		// The music is loaded, but it is not started at launch.
		assertEquals(Player.PREFETCHED, game.midiPlayer.getState());
	}

	@Test
	public void upAndDownWrapOverShownItemsSkippingResume() throws Exception
	{
		waitForMenu();
		press(Canvas.DOWN);
		assertHighlighted(0, 1);
		press(Canvas.UP);
		assertHighlighted(0, 0);
		press(Canvas.UP);
		// UP from item 0 wraps to item 4, past the hidden resume item 5. DOWN from item 4 wraps
		// back to 0.
		assertHighlighted(0, 4);
		press(Canvas.DOWN);
		assertHighlighted(0, 0);
	}

	@Test
	public void optionsOpenOnMatchingSoundItemAndSwitchMusic() throws Exception
	{
		waitForMenu();
		press(Canvas.DOWN);
		assertHighlighted(0, 1);
		press(Canvas.FIRE);
		// On page 1, item 1 starts the music and item 2 stops it. Item 3 returns to page 0, and
		// reopening the options then highlights item 1 while the music plays.
		assertHighlighted(1, 2);
		press(Canvas.UP);
		assertHighlighted(1, 1);
		press(Canvas.FIRE);
		waitUntil("the music plays", () -> game.midiPlayer.getState() == Player.STARTED);
		press(Canvas.DOWN);
		assertHighlighted(1, 2);
		press(Canvas.DOWN);
		assertHighlighted(1, 3);
		press(Canvas.FIRE);
		assertHighlighted(0, 0);
		press(Canvas.DOWN);
		assertHighlighted(0, 1);
		press(Canvas.FIRE);
		assertHighlighted(1, 1);
		press(Canvas.DOWN);
		assertHighlighted(1, 2);
		press(Canvas.FIRE);
		waitUntil("the music stops", () -> game.midiPlayer.getState() == Player.PREFETCHED);
	}

	@Test
	public void creditsScrollUpAndFireReturnsToMenu() throws Exception
	{
		waitForMenu();
		press(Canvas.DOWN);
		assertHighlighted(0, 1);
		press(Canvas.DOWN);
		assertHighlighted(0, 2);
		press(Canvas.FIRE);
		waitUntil("the credits page is shown", () -> pixel(88, 20) == 0);
		int first = topRedRow();
		// The credits count as scrolling once the first red row has moved more than 3 px up.
		waitUntil("the credits scroll up", () -> topRedRow() < first - 3);
		press(Canvas.FIRE);
		waitUntil("the menu is shown", () -> pixel(88, 20) == colourOf("/menu/mikropMenu.png"));
		assertHighlighted(0, 0);
	}

	/**
	 * Scans rows from the top for the first pure red pixel, and returns the screen height if there
	 * is none.
	 */
	private int topRedRow() throws Exception
	{
		for (int y = 0; y < game.getHeight(); y++)
			for (int x = 0; x < game.getWidth(); x++)
				if (pixel(x, y) == 0xff0000) return y;
		return game.getHeight();
	}

	@Test
	public void linkItemHandsUrlToPhoneAndCloses() throws Exception
	{
		StringBuffer messages = new StringBuffer();
		// Collects the title and text of every host message, so the test can find the URL passed
		// on by the link item.
		Message.addListener((level, title, text, error) -> messages.append(title).append(text));
		waitForMenu();
		press(Canvas.UP);
		assertHighlighted(0, 4);
		press(Canvas.FIRE);
		waitUntil("the MIDlet is destroyed", () -> destroyed());
		assertTrue(messages.toString(), messages.indexOf("http://") >= 0);
	}

	@Test
	public void gameAInMenuStopsMusicAndDestroysMidlet() throws Exception
	{
		waitForMenu();
		// The music is started first so the test can show that GAME_A stops it.
		game.midiPlayer.start();
		press(Canvas.GAME_A);
		waitUntil("the MIDlet is destroyed", () -> destroyed());
		assertTrue(game.midiPlayer.getState() != Player.STARTED);
		assertGameLoopEnds();
	}

	@Test
	public void hostDestroyInMenuEndsGameLoop() throws Exception
	{
		waitForMenu();
		org.microemu.MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		assertTrue(destroyed());
		assertGameLoopEnds();
	}
}
