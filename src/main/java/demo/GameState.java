package demo;

/**
 *
 * Motion of one enemy: its speeds, its bounces and whether it still runs.
 * 
 * 
 */
final class GameState
{	
	private boolean running = true;
	private int count = 0;
	private int speedY = 0;
	private int speedX = 0;

	/**
	 * Both arguments are ignored; each instance starts running with count and both speeds at
	 * zero.
	 */
	GameState(boolean state, boolean cheat)
	{
		
	}
	
	/**
	 * Sets the horizontal speed in pixels per frame
	 */
	final void setSpeedX(int speedX)
	{
		this.speedX = speedX;
	}

	/**
	 * @return The horizontal speed in pixels per frame
	 */
	final int getSpeedX()
	{
		return speedX;
	}

	/**
	 * Sets the vertical speed in pixels per frame
	 */
	final void setSpeedY(int speedY)
	{
		this.speedY = speedY;
	}

	/**
	 * Adds two to the vertical speed
	 */
	final void accelerate()
	{
		speedY += 2;
	}

	/**
	 * @return The vertical speed in pixels per frame
	 */
	final int getSpeedY()
	{
		return speedY;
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
