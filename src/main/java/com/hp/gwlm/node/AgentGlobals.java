/*
 * Keeps a few process-wide settings in a static array indexed by the public int keys, with
 * defaults for the name and port. Every public accessor is synchronized on the class. reset clears
 * all slots and reapplies the defaults, so CMS_HOST reads null until set again.
 */
package com.hp.gwlm.node;

//--------------------------------------------------------------------
public final class AgentGlobals 
{
//--------------------------------------------------------------------

  public static final int GWLM_NAME   = 0;
  public static final int CMS_HOST    = 1;
  public static final int CMS_PORT    = 2;

  /**
   * Must exceed the highest key; otherwise set or get on that key throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final int KEY_COUNT  = 3;

//--------------------------------------------------------------------
  private static Object map[];

  static
  {
    // Allocated before initialize, which writes into it.
    map = new Object[KEY_COUNT];

    initialize();
  }

//--------------------------------------------------------------------
  private static void initialize ()
  {
    // set any global default values
    set (GWLM_NAME, "gWLM");
    // Stored as a String, so callers must parse it themselves.
    set (CMS_PORT, "280");
  }

//--------------------------------------------------------------------
  private AgentGlobals ()
  {
  }

//--------------------------------------------------------------------
//--------------------------------------------------------------------
  /**
   * Set a global value
   *
   * @param key
   * @param o
   */
  public static synchronized void set (int key, Object o)
  {
    map[key] = o;
  }


//--------------------------------------------------------------------
  /**
   * Retrieve a global value
   *
   * @param key
   * @return value
   */
  public static synchronized Object get (int key)
  {
    return map[key];
  }

//--------------------------------------------------------------------
  private static void clear ()
  {
    assert (map.length == KEY_COUNT);

    for (int i=0; i<KEY_COUNT; i++)
    {
      map[i] = null;
    }
  }

//--------------------------------------------------------------------
  /**
   * Reset any values back to default state.
   *
   */
  public static synchronized void reset ()
  {
    // Clearing first returns keys without defaults, such as CMS_HOST, to null before the defaults
    // are rewritten.
    AgentGlobals.clear ();
    AgentGlobals.initialize ();
  }

//--------------------------------------------------------------------
} // AgentGlobals
//--------------------------------------------------------------------
