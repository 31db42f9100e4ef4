package oracle.eclipse.tools.webtier.javawebapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.IJavaElementDelta;

/**
 * Convenience implementation of a delta tree walker to collect
 * specific deltas matching subclass-provided criteria
 */
public abstract class FindDelta extends JavaDeltaVisitor
{

	final List<IJavaElementDelta>	_deltas	= new ArrayList<IJavaElementDelta>();

	/**
	 * process delta only visits visited by parent ({@link JavaDeltaVisitor})
	 * <p>
	 * clients must call
	 * {@link JavaDeltaVisitor#accept(IJavaElementDelta, oracle.eclipse.tools.webtier.javawebapp.JavaDeltaVisitor.VisitOrder)}
	 * 
	 * @see oracle.eclipse.tools.webtier.javawebapp.JavaDeltaVisitor#visit(org.eclipse.jdt.core.IJavaElementDelta)
	 */
	@Override
	protected boolean visit( final IJavaElementDelta delta )
	{
		if( this.matches( delta ) )
		{
			_deltas.add( delta );
		}
		// Always true, so the walk covers the whole tree and collects every match.
		return true;
	}

	protected abstract boolean matches( IJavaElementDelta delta );

	public List<IJavaElementDelta> getDeltas()
	{
		return Collections.unmodifiableList( _deltas );
	}

}
