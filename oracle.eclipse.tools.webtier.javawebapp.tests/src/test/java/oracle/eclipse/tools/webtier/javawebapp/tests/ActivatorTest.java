/*
 * Checks that the plug-in's activator singleton exists and belongs to the bundle that is active.
 * It then checks that the activator's log method reaches platform log listeners as exactly one
 * error status that carries the plug-in id and the same throwable. A temporary listener collects
 * the statuses, and it is removed in finally so that later tests don't receive entries from this
 * one.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in starts in the headless Equinox when its classes are used, and logs to the platform log.
 */
public class ActivatorTest
{
    @Test
    public void startsWhenUsedAndLogsToThePlatformLog()
    {
        Activator activator = Activator.getDefault();
        assertNotNull( activator );
        Bundle bundle = Platform.getBundle( Activator.PLUGIN_ID );
        assertEquals( Bundle.ACTIVE, bundle.getState() );
        // The activator must hand back the very bundle object the platform reports for the plug-in
        // id, not merely an equal one.
        assertSame( bundle, activator.getBundle() );

        final List<IStatus> logged = new ArrayList<IStatus>();
        // The size check right after the log call relies on the listener having run before log
        // returns.
        ILogListener listener = ( status, plugin ) -> logged.add( status );
        Platform.addLogListener( listener );
        try
        {
            Throwable t = new IllegalStateException( "boom" );
            Activator.log( t );
            assertEquals( 1, logged.size() );
            IStatus status = logged.get( 0 );
            assertEquals( IStatus.ERROR, status.getSeverity() );
            assertEquals( Activator.PLUGIN_ID, status.getPlugin() );
            assertSame( t, status.getException() );
        }
        finally
        {
            Platform.removeLogListener( listener );
        }
    }
}
