/*
 * Runs as a timer task that passes each tick to a target object, using a numeric kind chosen at
 * construction. A ResourceLoader target gets timerFired for kind 0. A BrowserBase target gets
 * onTimeout as a Browser2 for kind 0, and onTimer for kind 1. Any Throwable from a callback is
 * swallowed inside run.
 */
package unnamed;

import java.util.TimerTask;

import calrarel.CalraRel;

final class ActionTask extends TimerTask
{
    private Object target = null;
    private byte kind = 0;

    static
    {
    	CalraRel.classLoaded("p");
    }
    
    public ActionTask(int kind, Object target) 
    {
    	// Narrowed to a byte, so only the low eight bits count: a kind of 256 acts as 0.
    	this.kind = (byte)kind;
    	this.target = target;
    }
    
	public final void run()
	{
		try
		{
			if(target instanceof ResourceLoader)
			{
				ResourceLoader resourceLoader = (ResourceLoader)target;

				switch(kind)
				{
					case 0:
						resourceLoader.timerFired();
				}
			}else if(target instanceof BrowserBase)
			{
				switch(kind)
				{
					// Kind 0 assumes the BrowserBase target is also a Browser2; if it is not, the
					// ClassCastException is caught and dropped by the handler below.
					case 0:
						(((Browser2)target)).onTimeout();
						return;

					case 1:
						(((BrowserBase)target)).onTimer();
						return;
				}
			}
		}catch(final Throwable e) {}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("p");
	}

	public static void staticSuperCleaningRoutine() {}
}
