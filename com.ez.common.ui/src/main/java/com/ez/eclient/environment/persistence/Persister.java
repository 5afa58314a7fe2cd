package com.ez.eclient.environment.persistence;

import com.ez.eclient.environment.Environment;
import com.ez.ssdp.ServiceLocation;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Writes an environment as text in the properties format, and reads it back: id, name and, for
 * each location, its type, host and port.
 */
public class Persister {

    private static final String ID = "id"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String LOCATION = "location."; //$NON-NLS-1$

    private Persister() {
    }

    public static void writeEnvironment(Environment e, Writer w) throws IOException {
        Properties p = new Properties();
        p.setProperty(ID, e.getId());
        if (e.getName() != null) {
            p.setProperty(NAME, e.getName());
        }
        int i = 0;
        for (ServiceLocation l : e.getLocations()) {
            if (l.getType() != null) {
                p.setProperty(LOCATION + i + ".type", l.getType()); //$NON-NLS-1$
            }
            p.setProperty(LOCATION + i + ".host", l.getHost()); //$NON-NLS-1$
            p.setProperty(LOCATION + i + ".port", Integer.toString(l.getPort())); //$NON-NLS-1$
            i++;
        }
        p.store(w, null);
        w.flush();
    }

    /**
     * @throws IOException when the text has no id, or a location has no host or a port that is not a
     *             number
     */
    public static Environment readEnvironment(Reader r) throws IOException {
        Properties p = new Properties();
        p.load(r);
        String id = p.getProperty(ID);
        if (id == null) {
            throw new IOException("No environment id."); //$NON-NLS-1$
        }
        Set<ServiceLocation> locations = new LinkedHashSet<ServiceLocation>();
        for (int i = 0; p.getProperty(LOCATION + i + ".host") != null; i++) { //$NON-NLS-1$
            try {
                locations.add(new ServiceLocation(p.getProperty(LOCATION + i + ".type"), //$NON-NLS-1$
                        p.getProperty(LOCATION + i + ".host"), //$NON-NLS-1$
                        Integer.parseInt(p.getProperty(LOCATION + i + ".port")))); //$NON-NLS-1$
            } catch (NumberFormatException ex) {
                throw new IOException("Bad port of location " + i, ex); //$NON-NLS-1$
            }
        }
        return new Environment(id, p.getProperty(NAME), locations);
    }
}
