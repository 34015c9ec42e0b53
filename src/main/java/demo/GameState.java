package demo;

/**
 *
 * State of the game.
 * 
 * 
 */
final class GameState
{	
	private boolean running = true;
	private int count = 0;
	private int score = 0;
	private int level = 0;

	/**
	 * Both arguments are ignored; each instance starts running with count, score and level at
	 * zero.
	 */
	GameState(boolean state, boolean cheat)
	{
		
	}
	
	/**
	 * Sets the current level
	 */
	final void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * @return Retrives the current level
	 */
	final int getLevel()
	{
		return level;
	}

	/**
	 * Sets the current score
	 */
	final void setScore(int score)
	{
		this.score = score;
	}

	/**
	 * Adds two bonus points
	 */
	final void addBonus()
	{
		score += 2;
	}

	/**
	 * @return The current score
	 */
	final int getScore()
	{
		return score;
	}

	/*
	 * Increments the current count
	 */
	final void incrementCount()
	{
		count++;
	}

	/**
	 * @return The current count
	 */
	final int getCount()
	{
		return count;
	}

	
	/**
	 * @return Current state of system
	 */
	final boolean isRunning()
	{
		return running;
	}

	/**
	 * Stops execution
	 */
	final void stop(boolean paused)
	{
		// The paused flag is ignored; nothing here sets running back to true once stopped.
		running = false;
	}
		
}
