package request;

/**
 * A load request, kept by its target so a loader can find it again.
 */
public interface Request
{
}
