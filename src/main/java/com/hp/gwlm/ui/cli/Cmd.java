package com.hp.gwlm.ui.cli;

/**
 * Interface of the <code>gwlm</code> sub-commands (list, discover, import,
 * export, deploy, ...).  CmdFactory builds a command from the command line;
 * GwlmCli then calls setup() and, when it succeeded, execute().
 */
interface Cmd {

    /** Line separator used to build the help and usage texts. */
    static final String NL = System.getProperty("line.separator", "\n");

    /**
     * Prepares the command (connections, locks, checks).
     *
     * @return null on success, otherwise a message telling why the
     *         command cannot run.
     */
    String setup();

    /**
     * Runs the command.
     */
    void execute();
}
