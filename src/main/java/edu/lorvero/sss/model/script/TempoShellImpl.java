/*
 * Runs the tempo command-line script as a child process to get a PolyCo for the given par-file
 * contents and MJD. getPolyCo first checks that the script exists, turns each par line into its
 * own argument and rounds the MJD. It then reads the process's standard output and returns it only
 * when the exit value is zero and the output is nonempty and free of "Error". Every other outcome
 * is logged and yields an empty Optional.
 */
package edu.lorvero.sss.model.script;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The tempo service runs as a command-line, so it 
 * has to be executed in a shell.
 */
public class TempoShellImpl implements TempoInterface {

    // Logging
    private static final Logger LOG = 
            LoggerFactory.getLogger(TempoShellImpl.class);
    private final String TEMPO_LOCATION = "/usr/local/tempo/tempo_command/tempo_command.py";

    /**
     * Parses the MJD as a BigDecimal and fixes it to six decimal places, so "60000.1234567"
     * becomes "60000.123457" and "60000" becomes "60000.000000"; a non-numeric string throws
     * NumberFormatException.
     */
    private String ensureFloat(String mjdStr) {
        // Round the MJD to six decimal places.
        BigDecimal bd = new BigDecimal( mjdStr );
        bd = bd.setScale(6, RoundingMode.HALF_UP);
        String result = bd.toEngineeringString();
        return result;
    }
    
    @Override
    public Optional<String> getPolyCo(final String parFileContents, final String mjdStr) {
        
        Optional<String> polyCo = Optional.empty();

        if (Files.exists(
                        Paths.get(TEMPO_LOCATION))) {
            List<String> tempoArgs = makeTempoArgs(parFileContents);
            String roundedMJDStr = ensureFloat(mjdStr);

            // build calling array
            String [] commands = new String[tempoArgs.size() + 3];
            // The array holds the interpreter, the script path, one entry per par line and finally
            // the MJD, hence the argument count plus three.
            commands[0] = "python2.7";
            commands[1] = TEMPO_LOCATION;
            for (int i=0; i < tempoArgs.size(); i++) {
              commands[2 + i] = tempoArgs.get(i);
            }
            commands[commands.length - 1] = roundedMJDStr;

            try {
                Process cmdProc = Runtime.getRuntime().exec(commands);

                BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(cmdProc.getInputStream()));

                String line;

                StringBuilder polyCoBuilder = new StringBuilder();

                // Blank lines are skipped and the rest are joined with no separator, since
                // readLine strips line endings; all output is read before the process is waited
                // on.
                while ((line = stdoutReader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        polyCoBuilder.append(line);
                    }
                }
                try {
                    // Waits at most three seconds after standard output has ended before the exit
                    // value is read.
                    cmdProc.waitFor(3, TimeUnit.SECONDS);
                    int retValue = cmdProc.exitValue();
                    if (retValue == 0) {

                        // A zero exit is not enough on its own: empty output or output containing
                        // "Error" also counts as failure.
                        if ((polyCoBuilder.length() > 0) &&
                            (polyCoBuilder.indexOf("Error") < 0)) {
                            polyCo = Optional.of(polyCoBuilder.toString());
                        } else {
                            LOG.error("No PolyCo");
                            LOG.error("Tempo Args:" + tempoArgs);
                            LOG.error("Tempo Err: " + 
                                    polyCoBuilder.toString());
                        }
                    } else {
                        LOG.error("Tempo Args:" + tempoArgs);
                        LOG.error("Error return value: " + retValue);
                        LOG.error("Output: " + polyCoBuilder.toString());
                    }
                } catch (InterruptedException ie) {
                    LOG.error("Tempo Interrupted");
                    LOG.error("Tempo Args:" + tempoArgs);
                    LOG.error("CmdProcess interrupted: " + ie.getMessage());
                }
            } catch (IOException ioe) {
                LOG.error("Exception getting polyCo: " + ioe.getMessage());
                LOG.error("Tempo Args: " + tempoArgs);
            }
        } else {
            LOG.error("Tempo missing in: " + 
                    Paths.get(TEMPO_LOCATION).toAbsolutePath());
        }

        return polyCo;
    }

    private List<String> makeTempoArgs(String parFileContents) {
        // Each par line becomes one argument with its newline restored, so "A 1\nB 2" yields "A
        // 1\n" and "B 2\n"; split drops trailing empty lines.
        String[] parLines = parFileContents.split("\n");
        List<String> lines = Arrays.asList(parLines).stream()
                .map(l -> l + "\n").collect(Collectors.toList());

        return lines;
    }
}
