package com.ez.common.ui.stubs;

import com.ez.eclient.environment.Environment;
import com.ez.eclient.environment.EnvironmentService;
import com.ez.ssdp.ServiceLocation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the product's EnvironmentService, which finds the servers on the network. This one
 * reads the environments from the text file named by the system property com.ez.environments.file,
 * each time it is asked: one environment a line, "id | name | host:port, host:port"; an empty name
 * gives an environment without a name; blank lines and lines starting with # are skipped.
 */
public class FileEnvironmentService implements EnvironmentService {

    /** The system property that names the file. */
    public static final String FILE_PROPERTY = "com.ez.environments.file"; //$NON-NLS-1$

    private static final Logger L = LoggerFactory.getLogger(FileEnvironmentService.class);

    @Override
    public Map<String, Environment> getEnvironments() {
        Map<String, Environment> environments = new LinkedHashMap<String, Environment>();
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            L.warn("No environments file: the system property {} is not set", FILE_PROPERTY);
            return environments;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) { //$NON-NLS-1$
                    continue;
                }
                String[] fields = line.split("\\|", -1); //$NON-NLS-1$
                if (fields.length != 3) {
                    L.warn("Skipped environment line: {}", line);
                    continue;
                }
                Set<ServiceLocation> locations = new LinkedHashSet<ServiceLocation>();
                for (String location : fields[2].split(",")) { //$NON-NLS-1$
                    String[] hostPort = location.trim().split(":"); //$NON-NLS-1$
                    locations.add(new ServiceLocation("ezz", hostPort[0], Integer.parseInt(hostPort[1]))); //$NON-NLS-1$
                }
                String id = fields[0].trim();
                String name = fields[1].trim();
                environments.put(id, new Environment(id, name.isEmpty() ? null : name, locations));
            }
        } catch (IOException | RuntimeException e) {
            L.error("Can't read the environments file " + file, e);
        }
        return environments;
    }
}
