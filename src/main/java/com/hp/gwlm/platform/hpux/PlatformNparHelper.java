/*
 * Runs parstatus through Util.runCmd and parses its text output to tell whether nPartitions can be
 * queried and to find the local partition's number and name. The name lookup needs the number
 * first, then queries that partition's record with -M -p, trying an appended -z flag before the
 * plain command; each value is cached once found.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// NPar id and name are queried once and then cached.

class PlatformNparHelper {

  /**
   * Null means not yet found; a failed lookup throws without setting the cache, so the next call
   * runs parstatus again.
   */
  private String cachedNparId = null;
  private String cachedNparName = null;
  private final String parstatusPath;
  PlatformNparHelper() {
    parstatusPath = "/usr/sbin/parstatus";
  }

  PlatformNparHelper(String parstatusPath) {
    this.parstatusPath = parstatusPath;
  }

  /**
   * Any PlatformException from running parstatus -s counts as unsupported; the output itself is
   * ignored.
   */
  boolean isSupported() {
    String cmdParts[] = new String[] {parstatusPath, "-s"};
    try {
      Util.runCmd(cmdParts);
    } catch (PlatformException e) {
      return false;
    }
    return true;
  }

  String getMyNparId() throws PlatformException {
    if (cachedNparId == null) {
      cachedNparId = getNparId();
    }
    return cachedNparId;
  }

  private String getNparId() throws PlatformException {
    // regex to parse "^The local partition number is (\d+)"
    // from example below:
    // The local partition number is 3.

    String localPartTag = "^The local partition number is (\\d+)";
    String[] cmdParts;
    cmdParts = new String[] {parstatusPath, "-w"};
    String commandOutput = Util.runCmd(cmdParts);
    // Without MULTILINE, ^ anchors only at the start of the whole output; for "The local partition
    // number is 3." group 1 is "3".
    Pattern pattern = Pattern.compile(localPartTag);
    Matcher matcher = pattern.matcher(commandOutput);
    if (matcher.find()) {
      return matcher.group(1);
    } else {
      throw new PlatformException(MessageKey.PARSTATUS_PARSE_OUTPUT,
          new Object[]{"local partition number: " + commandOutput});
    }
  }

  String getMyNparName() throws PlatformException {
    if (cachedNparName == null) {
      cachedNparName = getNparName();
    }
    return cachedNparName;
  }

  private String getNparName() throws PlatformException {
    String nparId = getMyNparId();
    String commandOutput = parstatusFastPath(new String[]{parstatusPath, "-M", "-p", nparId});
    // the output contains colon delimited fields;
    // the 7th field holds the npar name
    String nparNameTag = "^.*:.*:.*:.*:.*:.*:(.*)$";
    // MULTILINE lets ^ and $ match per line; the first line holding at least six colons is used
    // and its captured text is trimmed.
    Pattern pattern = Pattern.compile(nparNameTag, Pattern.MULTILINE);
    Matcher matcher = pattern.matcher(commandOutput);
    if (matcher.find()) {
      return matcher.group(1).trim();
    }
    throw new PlatformException(MessageKey.PARSTATUS_PARSE_OUTPUT, new Object[]{"npar name"});
  }

  /**
   * Only the -z attempt is guarded: either exception type reruns the plain command, whose own
   * failure reaches the caller.
   */
  private String parstatusFastPath(String[] cmd) throws PlatformException {
    String[] cmdWithFlag = new String[cmd.length + 1];
    int i;
    for (i = 0; i < cmd.length; i++) {
      cmdWithFlag[i] = cmd[i];
    }
    // append -z; fall back to the plain command if that fails
    cmdWithFlag[i] = "-z";

    String commandOutput = null;
    try {
      commandOutput = Util.runCmd(cmdWithFlag);
    } catch (NoSuchCommandPlatformException nce) {
      Log.log(Level.FINE, nce.toString());
      Log.log(Level.FINE, nce);
      commandOutput = Util.runCmd(cmd);
    } catch (PlatformException pe) {
      commandOutput = Util.runCmd(cmd);
    }
    return commandOutput;
  }
}
