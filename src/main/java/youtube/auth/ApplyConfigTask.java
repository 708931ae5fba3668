/*
 * Hands a fetched configuration on to ensureRegistered, on the executor thread.
 */
package youtube.auth;

class ApplyConfigTask implements Runnable
{
    final ConfigCallback owner;

    ApplyConfigTask(ConfigCallback owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.host.ensureRegistered(owner.activity);
    }
}
