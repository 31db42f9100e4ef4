/*
 * Exposes a project's Java resource-bundle localization through the IAppLocalizer service
 * interface. Bundle queries (base names, locales, files, bundle resolution) go straight to a
 * single JavaWebAppLocalizer, while resolveLocale polls the composed technology extensions in
 * sorted order. File events from that localizer are wrapped by an inner listener into
 * AppLocalizationChangeEvents whose source is this service, then passed to every registered change
 * listener. The constructor wires that listener and dispose unhooks it, so an instance must not be
 * used after dispose.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.application.common.services.appservices.TechComposingAppService;
import oracle.eclipse.tools.application.common.services.webapp.javasrc.ParentAndResource;
import oracle.eclipse.tools.common.services.project.EnvFileListener;
import oracle.eclipse.tools.common.services.project.FileEvent;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;

import org.eclipse.core.resources.IFile;

public class JavaWebAppLocalizerService extends
		TechComposingAppService<IAppLocalizer> implements IAppLocalizer {

	private final JavaWebAppLocalizer _javaLocalizer;
	/**
	 * Copy-on-write, so fireEvent iterates a snapshot: listeners added or removed while an event
	 * is being delivered affect only later events.
	 */
	private final CopyOnWriteArrayList<IAppLocalizationChangeListener> _listeners;
	private final LocalizerFileListener _localizerListener;
	/**
	 * Defaults to "properties"; setFileExtension keeps this copy and the localizer's in step.
	 */
	private String _fileExtension = "properties"; //$NON-NLS-1$

	public JavaWebAppLocalizerService(Project project) {
		super(project);
		_javaLocalizer = new JavaWebAppLocalizer(project);
		_listeners = new CopyOnWriteArrayList<>();
		// The anonymous subclass routes each wrapped file event to this service's fireEvent, and
		// passing this makes the service the event source.
		_localizerListener = new LocalizerFileListener(this){

			@Override
			protected void fireEvent(AppLocalizationChangeEvent event) {
				JavaWebAppLocalizerService.this.fireEvent(event);
			}};
		_javaLocalizer.addListener(_localizerListener);
	}
	
	/**
	 * Updates both the local value returned by getFileExtension and the localizer that finds
	 * bundle files.
	 */
	public void setFileExtension(String fileExtension) {
		_fileExtension = fileExtension;
		_javaLocalizer.setFileExtension(fileExtension);
	}

	public String getFileExtension() {
		return _fileExtension;
	}

	protected void fireEvent(AppLocalizationChangeEvent event) {
		for (final IAppLocalizationChangeListener listener : _listeners) {
			listener.changeOccurred(event);
		}
	}

	/**
	 * Sorts the composed extensions in their natural order, which fixes the order resolveLocale
	 * asks them in.
	 */
	private List<IAppLocalizer> getSortedExtensions() {
		final List<IAppLocalizer> extensions = createComposedServiceList(IAppLocalizer.class);
		Collections.sort(extensions);
		return extensions;
	}

	@Override
	public Locale resolveLocale(List<Locale> preferredLocales) {
		final List<IAppLocalizer> extensions = getSortedExtensions();
		for (final IAppLocalizer extension : extensions) {
			final Locale locale = extension.resolveLocale(preferredLocales);
			if (locale != null) {
				return locale;
			}
		}

		return null;
	}

	@Override
	public void dispose() {
		_javaLocalizer.removeListener(_localizerListener);
		_javaLocalizer.dispose();
		_listeners.clear();
	}

	@Override
	public Set<String> getAllBaseNames() {
		return _javaLocalizer.getAllBaseNames();
	}

	@Override
	public Set<String> getAllBaseNames(boolean includeJarFiles) {
		return _javaLocalizer.getAllBaseNames(includeJarFiles);
	}

	@Override
	public Set<ParentAndResource> getAllBaseNamesWithParents(
			boolean includeJarFiles) {
		return _javaLocalizer.getAllBaseNamesWithParents(includeJarFiles);
	}

	@Override
	public Collection<Locale> getAvailableLocales(String baseName) {
		return _javaLocalizer.getAvailableLocales(baseName);
	}

	@Override
	public Collection<IFile> getBundleFiles(String baseName) {
		return _javaLocalizer.getAllResourceFiles(baseName);
	}

	@Override
	public IBundleResource resolveBundle(String baseName, Locale locale) {
		return _javaLocalizer.resolveBundle(baseName, locale);
	}

	@Override
	public ITechnologyExtensionIdentifier getOwner() {
		// Always throws, because this service composes several technologies and has no single
		// owner.
		throw new UnsupportedOperationException(
				"This is a special context that aggregates other technlogies"); //$NON-NLS-1$
	}

	@Override
	public String getDefaultBaseName() {
		return _javaLocalizer.getDefaultBaseName();
	}

	/**
	 * addIfAbsent ignores a listener that is already registered, so it is notified once per event
	 * however often it is added.
	 */
	@Override
	public void addListener(IAppLocalizationChangeListener listener) {
		_listeners.addIfAbsent(listener);
	}

	@Override
	public void removeListener(IAppLocalizationChangeListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Treats added, changed, moved and removed files alike: each FileEvent is wrapped with the
	 * given localizer as source and handed to the subclass's fireEvent.
	 */
	abstract static class LocalizerFileListener implements EnvFileListener {
		private final IAppLocalizer _appLocalizer;

		public LocalizerFileListener(IAppLocalizer appLocalizer) {
			_appLocalizer = appLocalizer;
		}

		protected abstract void fireEvent(AppLocalizationChangeEvent event);

		@Override
		public void fileAdded(FileEvent event) {
			fireEvent(new AppLocalizationChangeEvent(_appLocalizer, event));

		}

		@Override
		public void fileChanged(FileEvent event) {
			fireEvent(new AppLocalizationChangeEvent(_appLocalizer, event));

		}

		@Override
		public void fileMoved(FileEvent event) {
			fireEvent(new AppLocalizationChangeEvent(_appLocalizer, event));

		}

		@Override
		public void fileRemoved(FileEvent event) {
			fireEvent(new AppLocalizationChangeEvent(_appLocalizer, event));

		}
	}
}
