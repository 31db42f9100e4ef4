/*
 * Walks a Java element delta tree in pre-order or post-order and calls the subclass's visit on
 * each node. A false result from visit ends the whole remaining walk, because each level returns
 * false and its parent's loop then breaks.
 */
package oracle.eclipse.tools.webtier.javawebapp;

import org.eclipse.jdt.core.IJavaElementDelta;

public abstract class JavaDeltaVisitor
{
	public void accept( final IJavaElementDelta delta, final VisitOrder visitOrder )
	{
		switch( visitOrder )
		{
			case PREORDER :
			{
				this.internalPreOrderAccept( delta );
				break;
			}
			case POSTORDER :
			{
				this.internalPostOrderAccept( delta );
				break;
			}
		}
	}

	protected boolean internalPostOrderAccept( final IJavaElementDelta delta )
	{
		boolean shouldContinue = true;
		final IJavaElementDelta[] affectedChildren = delta.getAffectedChildren();
		for( final IJavaElementDelta child : affectedChildren )
		{
			// A false child stops this loop, so this node is never visited, and the false passes
			// on to its ancestors.
			shouldContinue &= this.internalPostOrderAccept( child );
			if( !shouldContinue )
			{
				break;
			}
		}

		if( shouldContinue )
		{
			final boolean result = this.visit( delta );
			if( result )
			{
				return true;
			}
		}
		return false;
	}

	protected boolean internalPreOrderAccept( final IJavaElementDelta delta )
	{
		// Returning false here skips this node's children, and the caller's loop then skips the
		// remaining siblings.
		boolean shouldContinue = this.visit( delta );
		if( !shouldContinue )
		{
			return false;
		}

		final IJavaElementDelta[] affectedChildren = delta.getAffectedChildren();
		for( final IJavaElementDelta child : affectedChildren )
		{
			shouldContinue &= this.internalPreOrderAccept( child );
			if( !shouldContinue )
			{
				break;
			}
		}

		return shouldContinue;
	}

	/**
	 * Return true to continue the walk, false to end it.
	 */
	protected abstract boolean visit( IJavaElementDelta delta );

	public enum VisitOrder
	{
		PREORDER, POSTORDER
	}
}
