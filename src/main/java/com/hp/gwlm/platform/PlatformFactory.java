/*
 * Chooses where the platform-specific object for a type name comes from. The simulator is used
 * when its system property is on; otherwise the choice follows the os.name reported by the JVM,
 * which must be HP-UX or Linux. Any other system is logged as severe and rejected with
 * UnsupportedOperationException. The three creation hooks are protected so a subclass can replace
 * them.
 */
package com.hp.gwlm.platform;

import com.hp.gwlm.platform.hpux.HpuxFactory;
import com.hp.gwlm.platform.linux.LinuxFactory;
import com.hp.gwlm.platform.simulator.SimFactory;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;

// The factory class PlatformFactory creates the platform specific objects
// for the running operating system, or for the simulator when enabled.

class PlatformFactory {

  protected static final String
      HPUX  = "HP-UX",
      LINUX = "Linux";

  /**
   * The simulator check comes first, so it overrides the real system. The os.name match is exact
   * and case sensitive, so a value such as linux is rejected.
   */
  Object create(String plat_string) {
    String osName = System.getProperty( "os.name" );

    if (isSimEnabled()) {
      return simCreate(plat_string);
    }
    else if( osName.equals( HPUX ) ) {
       return hpuxCreate( plat_string );
    }
    else if( osName.equals( LINUX ) ) {
       return linuxCreate( plat_string );
    }
    else {
      String errorString = new StringBuffer().
                           append( "Unrecognized operating system " ).
                           append( osName ).
                           append( " ." ).
                           append( "gWLM is not supported" ).
                           toString();

      Log.log( Level.SEVERE, errorString );
      throw new UnsupportedOperationException( errorString );
    }
  }

  boolean isSimEnabled() {
    String simFlag = System.getProperty( "com.hp.gwlm.os.sim.enable" );

    // Only the exact lowercase value on enables the simulator; On or a missing property leaves it
    // off.
    if( simFlag != null && simFlag.equals( "on" ) )
      return true;

    return false;
  }

  protected Object hpuxCreate(String plat_string) {
      return HpuxFactory.create(plat_string);
  }

  protected Object linuxCreate(String plat_string) {
    return LinuxFactory.create(plat_string);
  }

  protected Object simCreate(String plat_string) {
    return SimFactory.create(plat_string);
  }
}
