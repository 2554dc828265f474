package com.hp.gwlm.controls;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;

/**
 * Chooses between the various compartment types, controls which are
 * implemented via an abstract factory.
 */

public class ContainerControlFactory {

  /**
   * Instantiate a control for the requested container <em>type</em>.
   * <P>
   * Controls are chosen based solely on <em>type</em>.
   * <P>
   *
   * @param cdarray descriptor of the compartment/container.  All
   * members describe the <em>same</em> container which must be
   * controlled via the <em>same</em> technique.
   */
  public static ContainerControl make(ContainerDescriptor[] cdarray)
      throws IllegalArgumentException,
             UnsupportedContainerException,
             AnotherWorkloadManagerException,
             PlatformException {
    // Only the first descriptor's type is examined. An empty array is rejected, and the remaining
    // entries are passed to the chosen control unchanged.
    if (cdarray.length < 1) {
      throw new IllegalArgumentException("cdarray is too small");
    }
    String type = cdarray[0].getType();
    // Matching is exact and case-sensitive; any other string, including an empty one, ends in the
    // IllegalArgumentException below.
    if (type.equals("pset"))
        return new PsetControl(cdarray);
    if (type.equals("vpar"))
        return new VparControl(cdarray);
    if (type.equals("fss"))
        return new FssControl(cdarray);
    if (type.equals("os"))
        return new OsControl(cdarray);
    if (type.equals("hpvm"))
        return new HpvmControl(cdarray);
    if (type.equals("hpvmhost"))
        return new HpvmhostControl(cdarray);
    if (type.equals("npar"))
        return new NparControl(cdarray);
    if (type.equals("mrg"))
        return new MrgControl(cdarray);
    throw new IllegalArgumentException(type + " is an unrecognized "
                                           + "compartment type");
  }
  
}
