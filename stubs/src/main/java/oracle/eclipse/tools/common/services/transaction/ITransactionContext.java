// Stand-in for the absent web-tools framework plug-in: the transaction a model change belongs to.
package oracle.eclipse.tools.common.services.transaction;

/**
 * The transaction that a change of the dependency model belongs to.
 */
public interface ITransactionContext
{
}
