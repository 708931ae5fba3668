package sl.config;

/**
 * Base type of the MP4 object descriptors (SLConfigDescriptor). It declares nothing of its own.
 */
public abstract class DescriptorBase {
}
