// Run by gmavenplus-plugin (goal execute, phase generate-sources), with the project's
// test-scope dependencies resolved.  It:
//  1. unpacks every AAR dependency (classes.jar, res/, R.txt, AndroidManifest.xml) under
//     target/aars/, then points the Maven artifact at its classes.jar and marks it
//     "added to class path", so kotlinc, javac and surefire all see the classes;
//  2. runs Debian's aapt (v1) over the app's res/ and every AAR's res/ to make R.java for
//     the app's package and every library package (same ids everywhere) plus a
//     compiled resources apk;
//  3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def build = new File(project.build.directory)
def aarRoot = new File(build, 'aars')
def prop = { String k -> session.userProperties[k] ?: project.properties[k] }   // -Dk=v wins over the pom
def appPackage = prop('android.package')
def framework = prop('aapt.framework')

// ---------- 1. AAR classes onto the class paths ----------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
jarHandler.extension = 'jar'

// Debian's aapt is aapt v1 (Android 10): rewrite what only aapt2 understands
def sanitizeRes(File res) {
    if (!res.exists()) return
    res.eachDir { d ->
        if (!d.name.startsWith('values')) return
        d.eachFileMatch(~/.*\.xml/) { f ->
            def t = f.getText('UTF-8')
            def o = t
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/\s*<attr name="android:lStar"\/>/, '')
            if (t != o) f.setText(t, 'UTF-8')
        }
    }
}

def libs = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def aarFile = a.file
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < aarFile.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(aarFile).withCloseable { zf ->
            zf.entries().each { e ->
                if (e.directory) return
                def n = e.name
                if (n == 'classes.jar' || n == 'AndroidManifest.xml' || n == 'R.txt' || n.startsWith('res/') || n.startsWith('libs/') || n.startsWith('assets/')) {
                    def f = new File(dir, n); f.parentFile.mkdirs()
                    f.withOutputStream { o -> o << zf.getInputStream(e) }
                }
            }
        }
        sanitizeRes(new File(dir, 'res'))
        stamp.text = a.id
    }
    def classesJar = new File(dir, 'classes.jar')
    def libsDir = new File(dir, 'libs')
    if (libsDir.exists()) {   // AAR with libs/*.jar (e.g. emoji2): merge them into one jar
        def merged = new File(dir, 'classes-merged.jar')
        if (!merged.exists()) {
            def seen = [] as Set
            new java.util.zip.ZipOutputStream(merged.newOutputStream()).withCloseable { zos ->
                ([classesJar] + libsDir.listFiles().findAll { it.name.endsWith('.jar') }.sort()).each { j ->
                    new ZipFile(j).withCloseable { zf ->
                        zf.entries().each { e ->
                            if (e.directory || !seen.add(e.name)) return
                            zos.putNextEntry(new java.util.zip.ZipEntry(e.name))
                            zos << zf.getInputStream(e)
                            zos.closeEntry()
                        }
                    }
                }
            }
        }
        classesJar = merged
    }
    a.artifactHandler = jarHandler
    a.file = classesJar
    def m = new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/
    libs << [id: a.id, dir: dir, pkg: m.find() ? m.group(1) : null,
             res: new File(dir, 'res'), hasR: new File(dir, 'R.txt').exists() && new File(dir, 'R.txt').length() > 0]
}
log.info("android-aars: ${libs.size()} AARs put on the class path")

// ---------- 2. resources: aapt ----------
def rDir = new File(build, 'generated-sources/r')
def apk = new File(build, 'android/resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')
// -Daapt.onlyRes=a,b (artifactIds, or 'none'): take res/ and R only from those AARs (for experiments)
def onlyRes = (prop('aapt.onlyRes') ?: '').split(',').findAll { it }
def resLibs = onlyRes ? libs.findAll { l -> onlyRes.any { s -> l.id.contains(":${s}:") } } : libs
def resDirs = [appRes] + resLibs.findAll { it.res.exists() }.collect { it.res }
def extraPkgs = resLibs.findAll { it.hasR && it.pkg && it.pkg != appPackage }.collect { it.pkg }.unique()

// skip aapt when nothing changed
def inputs = [manifest, new File(framework)] + resLibs.collect { new File(it.dir, '.unpacked') }
if (appRes.exists()) appRes.eachFileRecurse { inputs << it }
def newest = inputs.findAll { it.exists() }.collect { it.lastModified() }.max() ?: 0
def sig = (resDirs*.path + extraPkgs + [framework]).join('\n')
def sigFile = new File(build, 'android/aapt.sig')
if (!apk.exists() || apk.lastModified() < newest || !sigFile.exists() || sigFile.text != sig) {
    rDir.deleteDir(); rDir.mkdirs(); apk.parentFile.mkdirs()
    def aapt = System.getenv('PATH').split(File.pathSeparator).collect { new File(it, 'aapt') }.find { it.canExecute() }
    if (aapt == null) throw new IllegalStateException("aapt not found on PATH: install Debian's package 'aapt' (apt-get install -y aapt)")
    def cmd = [aapt.path, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', framework, '-J', rDir.path, '-F', apk.path]
    resDirs.each { if (it.exists()) { cmd += ['-S', it.path] } }
    if (extraPkgs) cmd += ['--extra-packages', extraPkgs.join(':')]
    new File(build, 'android/aapt.cmd').text = cmd.join(' ')
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) {
        new File(build, 'android/aapt.log').text = out
        throw new IllegalStateException("aapt failed (see target/android/aapt.log):\n" + out.readLines().take(40).join('\n'))
    }
    sigFile.text = sig
}
project.addCompileSourceRoot(rDir.path)

// ---------- 3. Robolectric's config ----------
def cfgDir = new File(project.build.testOutputDirectory, 'com/android/tools')
cfgDir.mkdirs()
def assets = new File(project.basedir, 'src/main/assets')
new File(cfgDir, 'test_config.properties').text = """\
android_merged_manifest=${manifest.path}
android_merged_resources=${appRes.path}
android_merged_assets=${assets.path}
android_resource_apk=${apk.path}
android_custom_package=${appPackage}
"""

// The app's own R.java is given with fixed ids (pinned by res/values/public.xml): drop aapt's copy.
new File(rDir, appPackage.replace('.', '/') + '/R.java').delete()

// ---------- 4. the start command's class path (README): the test class path, AARs as their classes ----------
new File(build, 'test-classpath.txt').text = ([project.build.testOutputDirectory, project.build.outputDirectory] +
    project.artifacts.collect { it.file.path }).join(File.pathSeparator)
